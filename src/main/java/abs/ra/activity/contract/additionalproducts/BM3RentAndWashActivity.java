/*
 * Opens the billing method screen for BM3_RENT_WASH, through its superclass.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM3RentAndWashActivity extends BillingMethodActivity {

    public BM3RentAndWashActivity() {
        super(BillingScreenDefinitionEnum.BM3_RENT_WASH);
    }
}
