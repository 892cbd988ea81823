/* Stand-in for a payment provider (PayMoneyActivity's): nothing can be paid here, so every payment
   fails unless a test's own call setPaid(true) says it went through. */
package com.payment;

public class Payment {
    private static boolean paid;

    public static void setPaid(boolean paidFromNowOn) {
        paid = paidFromNowOn;
    }

    public static boolean pay(String what, String amount) {
        return paid;
    }
}
