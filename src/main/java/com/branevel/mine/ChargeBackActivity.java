/*
 * Reuses OrderDetailActivity1 with valid 0 and its own title.
 */
package com.branevel.mine;

/**
 * 退单: the user's charged-back orders.
 */
public class ChargeBackActivity extends OrderDetailActivity1 {

    public ChargeBackActivity() {
        // Set in the constructor so both values are in place before the parent's onCreate reads
        // them.
        valid = 0;
        title = "退单";
    }
}
