/*
 * Looks up sizes of products and of wearer inventory, mostly with raw SQL whose string columns
 * become SizeDTO objects holding only id and description. Errors are logged; list methods then
 * return the rows read so far and single lookups return null or -1.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.SizeDTO;
import abs.ra.helpers.SmartBarcodeHelper;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SizeDBManager extends RaBaseDaoImpl<SizeDTO, Long> {

	public static final String TAG = SizeDBManager.class.getName();

	public SizeDBManager(Class<SizeDTO> dataClass) throws SQLException {
		super(dataClass);
	}

    public SizeDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SizeDTO.class);
    }
    
    /**
     * Lists a product's sizes ordered by size sequence, always leaving out the size whose id is
     * RouteAssistantApp.getSizeStarID() and, unless currentSizeId is -1, the current size too.
     * Placeholders are bound in order product, star size, current size, so the argument list grows
     * with the extra clause. Example: currentSizeId 7 adds "s.id != ?" and a third argument "7 ".
     */
    public List<SizeDTO> getSizesToPick(long productId, long currentSizeId) {
		List<SizeDTO> mySizes = null;
		String myQuery;
		try {
			myQuery = "select s.ID, s.sizedescription\n" +
					"from productsizeDTO ps, sizeDTO s\n" +
					"where ps.productDto_id = ?\n" +
					"  and s.ID = ps.sizeDto_id\n" +
					"  and s.ID != ?\n";
			if (currentSizeId != -1) {
				myQuery += "  and s.id != ? " ;
			}

			myQuery += " order by ps.SizeSequence \n";

			long sizeStarID = RouteAssistantApp.getSizeStarID();
			mySizes = new ArrayList<SizeDTO>();
			List<String[]> mySizesResults;
			if (currentSizeId != -1) {
				mySizesResults = queryRaw(myQuery, productId + " ", sizeStarID + " ", currentSizeId + " ").getResults();
			}
			else {
				mySizesResults = queryRaw(myQuery, productId + " ", sizeStarID + " ").getResults();
			}
			for (String[] sizeInfo : mySizesResults) {
				SizeDTO newEntry = new SizeDTO();
				newEntry.setId(Long.parseLong(sizeInfo[0]));
				newEntry.setSizeDescription(sizeInfo[1]);
				mySizes.add(newEntry);
			}
		} catch (Exception e) {
			RaLog.e(SizeDBManager.class.getName(), "", e);
		}

		// Null only if something fails before the list is created; a later failure returns the
		// rows read so far.
		return mySizes;
	}

	/**
	 * Looks up the given size of the given product.
	 * @param productId id of the product
	 * @param currentSizeId id of the size
	 * @return SizeDTO with id and description, or null when the product has no such size
	 */
	public SizeDTO getSelectedProdSizeSameAsReplaced(long productId, long currentSizeId) {
		SizeDTO selectedSize = null;
		String myQuery;
		try {
			myQuery = "select s.id, s.sizeDescription from ProductSizeDTO ps, SizeDTO s where s.id = ps.sizeDto_id " +
					" and  ps.productDto_id =? " +
					" and  ps.sizeDto_id = ? ";

			// Keeps the last row when several match.
			List<String[]> mySizesResults = queryRaw(myQuery, productId + " ", currentSizeId + " ").getResults();
			for (String[] sizeInfo : mySizesResults) {
				SizeDTO newEntry = new SizeDTO();
				newEntry.setId(Long.parseLong(sizeInfo[0]));
				newEntry.setSizeDescription(sizeInfo[1]);
				selectedSize = newEntry;
			}
		} catch (Exception e) {
			RaLog.e(SizeDBManager.class.getName(), "", e);
		}

		return selectedSize;
	}
	
	/**
	 * Returns distinct sizes the wearer holds of the product, limited to products the wearer's
	 * customer has in CUSTOMERPRODUCTDTO, to rows whose CIRCINV is not 0, and to the clause
	 * SmartBarcodeHelper appends for the flag.
	 */
	public List<SizeDTO> getAllSizesForWearerInventory(long wearerId, long productId, boolean removeZeroInv) {
		List<SizeDTO> mySizes = new ArrayList<SizeDTO>();
		try {
			String myQuery = "" +
				"select distinct WI.SIZEDTOID, S.SIZEDESCRIPTION\n" +
						"  from WEARERINVENTORYDTO WI,\n" +
						"       PRODUCTDTO         P,\n" +
						"       CUSTOMERPRODUCTDTO CP,\n" +
						"       SIZEDTO            S\n" +
						" where WI.WEARERDTO_ID = ?\n" +
						"   and WI.PRODUCTDTOID = P.ID\n" +
						"   and P.ID = CP.PRODUCTDTO_ID\n" +
						"   and WI.CUSTOMERID = CP.CUSTOMER_ID\n" +
						"   and WI.SIZEDTOID = S.ID\n" +
						"   and WI.PRODUCTDTOID = ?\n" +
						"   and WI.CIRCINV <> ?" +
						SmartBarcodeHelper.getInstance().queryForExcludingLossOrMBYO(removeZeroInv);
			List<String[]> mySizesResults;
			// The bound values must line up with the placeholders of the appended clause: with the
			// flag set one extra value, 0, follows the wearer, product and CIRCINV values,
			// otherwise five, 301 and 303 to 306.
			if (removeZeroInv) {
				mySizesResults = queryRaw(myQuery, String.valueOf(wearerId), String.valueOf(productId), String.valueOf(0), String.valueOf(0)).getResults();
			}
			else {
				mySizesResults = queryRaw(myQuery, String.valueOf(wearerId), String.valueOf(productId), String.valueOf(0), String.valueOf(301), String.valueOf(303), String.valueOf(304), String.valueOf(305), String.valueOf(306)).getResults();
			}
			for (String[] sizeInfo : mySizesResults) {
				SizeDTO newEntry = new SizeDTO();
				newEntry.setId(Long.parseLong(sizeInfo[0]));
				newEntry.setSizeDescription(sizeInfo[1]);
				mySizes.add(newEntry);
			}
		} catch (Exception e) {
			RaLog.e(TransportItemsDBManager.class.getName(), "", e);
		}
		
		return mySizes;
	}
	
	/**
	 * Returns the id of the first size whose description equals the code, or -1 when none matches
	 * or the query fails.
	 */
	public long getSizeIdForCode(String sizeCode) {
		try {
			QueryBuilder<SizeDTO, Long> qb = queryBuilder();
			qb.where().eq("sizeDescription", sizeCode);
			SizeDTO dto = qb.queryForFirst();
			if (dto != null) {
				return dto.getId();
			}
		} catch (Exception e) {
			RaLog.e(TAG, e.getMessage(), e);
		}
		return -1L;
	}
}
