/*
 * Stand-in for the support library class whose class object l locks its shared array pools with.
 */
package android.support.v4.b;

final class a {
}
