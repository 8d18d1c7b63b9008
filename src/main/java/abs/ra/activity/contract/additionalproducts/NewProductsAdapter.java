package abs.ra.activity.contract.additionalproducts;

import abs.ra.R;
import abs.ra.dao.RSContractProdDTO;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The contract products of NewProductsActivity, one row each with the product's summary. A product
 * that is also in a predefined contract can't be chosen, so its row is shown disabled.
 */
public class NewProductsAdapter extends RecyclerView.Adapter<NewProductsAdapter.ViewHolder> {

    private final List<RSContractProdDTO> contractProducts;
    private final NewProductsActivity activity;

    public NewProductsAdapter(List<RSContractProdDTO> contractProducts, NewProductsActivity activity) {
        this.contractProducts = contractProducts;
        this.activity = activity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtMinInfo;

        ViewHolder(View itemView) {
            super(itemView);
            txtMinInfo = itemView.findViewById(R.id.txtContractProductMinInfo);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RSContractProdDTO contractProduct = contractProducts.get(position);
        // false: the check must not touch the screen's bottom panel while rows are drawn.
        boolean enabled = activity.productInBothPredefinedAndRSCContract(contractProduct, false) == null;
        holder.txtMinInfo.setText(contractProduct.getContractProductMinInfo());
        holder.itemView.setEnabled(enabled);
        holder.txtMinInfo.setEnabled(enabled);
        holder.itemView.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public int getItemCount() {
        return contractProducts.size();
    }

    public RSContractProdDTO getItem(int position) {
        return contractProducts.get(position);
    }
}
