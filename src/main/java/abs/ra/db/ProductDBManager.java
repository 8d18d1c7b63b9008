package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.helpers.SmartBarcodeHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProductDBManager extends RaBaseDaoImpl<ProductDTO, Long> {

	private static final String TAG = ProductDBManager.class.getName();

	public ProductDBManager(Class<ProductDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public ProductDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ProductDTO.class);
	}

	/**
	 * Returns a list of valid products to pick for customer
	 * 
	 * @param customerId
	 *            Customer ID
	 * @param excludedProductId
	 *            Product ID that we want to exclude from the results. Specify -1 to include all products
	 * @return List of ProductDTO
	 */
	public List<ProductDTO> getProductsToPick(long customerId, long excludedProductId) {
		// Without a device record there is no server version.
		MobileDeviceDataDTO mobileDeviceDataDTO = DatabaseHelper.getInstance().getMobileDeviceDataDbManager()
				.getMobileDeviceData();
		String abssoluteVersion = mobileDeviceDataDTO != null ? mobileDeviceDataDTO.getAbssoluteVersion() : null;
		boolean productConvertedNotZero = false;
		if (abssoluteVersion != null) {
			// Servers whose version number is 90402 or higher, or exactly 90400, store converted
			// products, so only rows with productConvertedId = 0 are kept.
			int versionNoReleaseOrPatch = Utils.getAbssoluteServerVersionNoReleaseOrPatch(abssoluteVersion);
			if (versionNoReleaseOrPatch >= 90402 || versionNoReleaseOrPatch == 90400) {
				productConvertedNotZero = true;
			}
		}

		// The fragment is spliced into the middle of the subquery, so it must keep its leading
		// "and" and trailing newline.
		String andProductConvertedNotZero = productConvertedNotZero ? "\t\t\t\t\tand plpc.productConvertedId = 0 \n" : "";

		List<ProductDTO> products = null;

		try {
			String query = "select p.id, p.productdescription, p.productcode\n" + "  from productdto p\n"
					+ " where p.typeofmerchandise=2\n" + "   and p.ID in (select plpc.productDto_id\n"
					+ " \t               from CustomerProductDTO plpc\n" + "                 where plpc.customer_id = ?\n"
					+ "                  \tand plpc.activeYn = 1 \n" + andProductConvertedNotZero
					+ "\t\t\t\t\tand plpc.dateActive <= ?\n" + "\t\t\t\t\tand plpc.DateInactive >= ?)\n";

			// -1 means no exclusion; any other id adds a fourth bind parameter.
			query = (excludedProductId != -1 ? query + " and p.id != ? " : query);

			query += " order by p.productdescription\n";

			products = new ArrayList<ProductDTO>();

			// The same local-date number is bound twice, so the product must be active on the day
			// both from dateActive and until DateInactive.
			long localDate = ABSDateUtils.fromLocalDateToLong(ABSDateUtils.getLocalDate());

			// The number and order of arguments must match the placeholders: customer, date, date,
			// and then the optional excluded id.
			GenericRawResults<String[]> rawResultsProducts = excludedProductId != -1 ? queryRaw(query, customerId + " ",
					localDate + " ", localDate + " ", excludedProductId + " ") : queryRaw(query, customerId + " ", localDate
					+ " ", localDate + " ");

			// Only id, description and code are filled in; the other fields keep their defaults.
			ProductDTO product;
			for (String[] result : rawResultsProducts.getResults()) {
				product = new ProductDTO();
				product.setId(Long.parseLong(result[0]));
				product.setProductDescription(result[1]);
				product.setProductCode(result[2]);

				products.add(product);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return products;
	}

	/**
	 * Get products for a particular Wearer. This method makes a business rule validation for showing only valid
	 * products. Those a result of a Receive Inventory and not Loss or MBYO
	 * 
	 * @param wearerId
	 *            Wearer ID to search for
	 * @param productSortGroup
	 *            Product Sort Group number (int value present on field PRODUCTSORTGROUP)
	 * @param excludeLossOrMbyo
	 *            Should we exclude Loss or MBYO?
	 * @return List of ProductDTO
	 */
	public List<ProductDTO> getAllProductsForWearer(long wearerId, int productSortGroup, boolean excludeLossOrMbyo) {
		List<ProductDTO> products = new ArrayList<ProductDTO>();

		try {
			// The helper's SQL fragment adds its own placeholders, which is why the bind list
			// changes length with excludeLossOrMbyo.
			String query = "select distinct (WI.PRODUCTDTOID), P.PRODUCTCODE, P.PRODUCTDESCRIPTION\n" + "  from WEARERINVENTORYDTO WI,\n"
					+ "       PRODUCTDTO         P,\n" + "       CUSTOMERPRODUCTDTO CP\n" + " where WI.WEARERDTO_ID = ?\n"
					+ "   and WI.PRODUCTDTOID = P.ID\n" + "   and P.ID = CP.PRODUCTDTO_ID\n" + "   and WI.CUSTOMERID = CP.CUSTOMER_ID\n"
					+ "   and P.PRODUCTSORTGROUP = ?\n" + "   and WI.CIRCINV <> ?"
					+ SmartBarcodeHelper.getInstance().queryForExcludingLossOrMBYO(excludeLossOrMbyo);

			// CIRCINV is bound to 0 and excluded. The remaining values fill the helper's
			// placeholders, one 0 in one case and the codes 301, 303 to 306 in the other.
			GenericRawResults<String[]> rawResultsProducts = excludeLossOrMbyo ? queryRaw(query, String.valueOf(wearerId),
					String.valueOf(productSortGroup), String.valueOf(0), String.valueOf(0)) : queryRaw(query,
					String.valueOf(wearerId), String.valueOf(productSortGroup), String.valueOf(0), String.valueOf(301),
					String.valueOf(303), String.valueOf(304), String.valueOf(305), String.valueOf(306));

			ProductDTO product;
			for (String[] result : rawResultsProducts.getResults()) {
				product = new ProductDTO();
				product.setId(Long.parseLong(result[0]));
				product.setProductCode(result[1]);
				product.setProductDescription(result[2]);

				products.add(product);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return products;
	}

	/**
	 * Returns product description for Product ID
	 * 
	 * @param productID
	 *            Product ID to look description for
	 * @return Product Description
	 */
	public String getProductDescriptionForProductID(long productID) {
		try {
			String query = "select p.productDescription\n" + "  from productDTO p\n" + " where p.id = ?\n";

			GenericRawResults<String[]> rawResults = queryRaw(query, String.valueOf(productID));
			List<String[]> results = rawResults.getResults();
			if (results != null && !results.isEmpty()) {
				return results.get(0)[0];

			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		// Returns an empty string, not null, when the id is unknown or the query fails.
		return "";
	}

	/**
	 * Returns Product ID for a Product Code
	 */
	public long getProductIdForCode(String productCode) {
		ProductDTO dto = null;
		try {
			QueryBuilder<ProductDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("productCode", productCode);

			dto = queryBuilder.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		// Returns -1 when the code is not found or the query fails; if the code is duplicated, the
		// first row wins.
		return (dto != null ? dto.getId() : -1);
	}

}
