package app.dodo.ui;

/**
 * Defines all the possible states of the game flow.
 */
public enum GameAction {
  NewGame,
  BringDeck,
  Dealing,
  Thinking,
  SuggestSolution,
  RevealSolution,
  /**
   * updateOutcomes enters this state after every player is scored.
   */
  ProcessOutcome,
  EnterPuzzle,
  NextPuzzle,
  ExitAfterSave,
  Achievements,
  TwoPlayerResult,
  RequestRating,
  Exit;

}
