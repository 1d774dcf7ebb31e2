// Stands in for androidx.core's ContextCompat (not served), the base class of zao.java.
package androidx.core.content;

public class ContextCompat {
}
