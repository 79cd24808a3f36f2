// Stand-in for the app store's billing service, which can't be had here: every purchase comes
// back unpaid.
package com.elnorex.phonelocation.stub;

public class BillingStub {
    static boolean paid = false;

    public static boolean purchase(String product) {
        return paid;
    }
}
