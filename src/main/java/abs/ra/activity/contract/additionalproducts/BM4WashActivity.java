/*
 * Opens the billing method screen for BM4_WASH, per-piece wash.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM4WashActivity extends BillingMethodActivity {

    public BM4WashActivity() {
        super(BillingScreenDefinitionEnum.BM4_WASH);
    }
}
