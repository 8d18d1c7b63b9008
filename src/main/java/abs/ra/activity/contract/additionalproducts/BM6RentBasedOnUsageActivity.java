/*
 * Opens the billing method screen for BM6, the usage-based rent method.
 */
package abs.ra.activity.contract.additionalproducts;

import abs.ra.activity.contract.beans.BillingScreenDefinitionEnum;

public class BM6RentBasedOnUsageActivity extends BillingMethodActivity {

    public BM6RentBasedOnUsageActivity() {
        super(BillingScreenDefinitionEnum.BM6);
    }
}
