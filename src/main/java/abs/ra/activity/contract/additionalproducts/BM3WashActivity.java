/*
 * Opens the billing method screen for BM3_WASH, the inventory wash.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM3WashActivity extends BillingMethodActivity {

    public BM3WashActivity() {
        super(BillingScreenDefinitionEnum.BM3_WASH);
    }
}
