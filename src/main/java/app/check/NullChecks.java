/*
 * A single static guard that returns without doing anything for any non-null value.
 */
package app.check;

public final class NullChecks {
   /** Throws a NullPointerException naming the expression when the value is null. */
   public static void checkNotNullValue(Object value, String expression) {
      if (value == null) throw new NullPointerException(expression + " must not be null");
   }
}
