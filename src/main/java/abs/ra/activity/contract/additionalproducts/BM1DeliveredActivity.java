/*
 * Opens the billing method screen for BM1_DELIVERED through its superclass.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM1DeliveredActivity extends BillingMethodActivity {

    public BM1DeliveredActivity() {
        super(BillingScreenDefinitionEnum.BM1_DELIVERED);
    }
}
