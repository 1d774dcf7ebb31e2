// Stands in for Error Prone's ResultIgnorabilityUnspecified, which zao.java carries and no served
// error_prone_annotations jar holds: a marker only.
package com.google.errorprone.annotations;

public @interface ResultIgnorabilityUnspecified {
}
