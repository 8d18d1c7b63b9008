/*
 * Opens the billing method screen for BM2, the minimum-based rent method.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM2RentBasedOnMinimumActivity extends BillingMethodActivity {

    public BM2RentBasedOnMinimumActivity() {
        super(BillingScreenDefinitionEnum.BM2);
    }
}
