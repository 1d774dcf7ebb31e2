// Stands in for androidx.core's ContextCompat, the base class that zao.java names under this name.
package helper;

public class ReceiverHelperBase {
}
