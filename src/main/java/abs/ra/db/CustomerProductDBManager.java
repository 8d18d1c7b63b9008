/*
 * Queries and updates CustomerProductDTO rows, each tying a customer to a product, size and
 * finishing method, mostly through ORMLite query builders and through raw SQL for joins and bulk
 * changes. Several lookups read the current customer, route or size star id from
 * RouteAssistantApp, and some reach sibling managers through DatabaseHelper to resolve product,
 * size and finishing-method codes. The converted-product methods chain two lookups: first the
 * customer product for an old product id, then the one whose plpc id equals its conversion id.
 * Failures are logged and turned into null, false, -1, an empty or partial collection, or an empty
 * DTO, depending on the method.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.FinishingMethodDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.SizeDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CustomerProductDBManager extends RaBaseDaoImpl<CustomerProductDTO, Long> {

	public static final String TAG = CustomerProductDBManager.class.getName();
	public CustomerProductDBManager(Class<CustomerProductDTO> type) throws SQLException {
        super(type);
    }
	
	public CustomerProductDBManager(ConnectionSource cs) throws SQLException {
      super(cs, CustomerProductDTO.class);
    }	
	
	/**
	 * Sets activeYn to 0 on every customer product of a customer with a stop on one of the given
	 * routes. Each route id is bound to a placeholder of its own.
	 */
	public void inactivateAllRecords(List<Long> deletedRoutes) {
		try {
			String preparedSQL = "update CustomerProductDTO " +
					                "set activeYn = ? where customer_id in\n" +
					                "       (select S.CUSTOMERID from STOPDTO S where S.ROUTEDTO_ID in (" + Utils.getInPlaceholdersForList(deletedRoutes) + "))\n";
			// The 0 is for the activeYn placeholder, which comes before the route-id placeholders
			// in the statement text.
			updateRaw(preparedSQL, Utils.getArgumentsEndingWithList(deletedRoutes, String.valueOf(0)));
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		
	}
	
	// returns -1 when no active emblem template is found
	public long getDefaultEmbTempForCustProdFm(long customerId, long productDTOID, long finMethodDTOID) {
		long embTempID = -1;
		
		try {
			// Takes the lowest emblem template id among the customer's active products with this
			// product and finishing method that are not yet inactive today, counting only
			// templates whose own activeYN is 1.
			String preparedSQL = " select min(plpc.emblemTemplateDto_id) \n" +  
					"         from CustomerProductDTO plpc, EmblemTemplateDTO embT  \n" +
					"        where plpc.customer_id = ? \n" +
					"          and plpc.productDto_id = ? \n" +
					"          and plpc.finishingMethodDto_id = ? \n" +
					"          and plpc.activeYn = 1 \n" +
					"          and plpc.dateInactive >= ?" +
					"          and embT.id = plpc.emblemTemplateDto_id" +
					"          and embT.activeYN = 1  \n"; 

		// Today's date is turned into a long by ABSDateUtils before binding, since dateInactive is
		// compared against that value.
		GenericRawResults<String[]> select = 
				queryRaw(preparedSQL,customerId+" ",productDTOID+" ",finMethodDTOID+" ",ABSDateUtils.fromLocalDateToLong(ABSDateUtils.getLocalDate())+" ");
		// An aggregate without grouping returns exactly one row, whose value is null when nothing
		// matches, so the -1 default then stays.
		for (String[] resultSet : select.getResults()) { 
			if (resultSet[0]!=null) {					
				embTempID = Long.parseLong(resultSet[0]);
			}
		}   
		
		} catch (Exception pe) {
			RaLog.e(TAG, pe);
			
		}
		
		return embTempID;
	}
	
	public boolean hasCustomerGarments(long customerID) {
		boolean hasGarments = false;
		
		try {
			// The product filter lives on the ProductDTO query builder and reaches this query
			// through the join, so only the customer's products whose typeOfMerchandise is 2 are
			// counted.
			QueryBuilder<CustomerProductDTO, Long> custProdQb = this.queryBuilder();
			QueryBuilder<ProductDTO, Long> prodQB = DatabaseHelper.getInstance().getProductDbMgr().queryBuilder();
			prodQB.where().eq("typeOfMerchandise", 2);
			custProdQb.where().eq("customer_id", customerID);
			custProdQb.join(prodQB);
			
			List<CustomerProductDTO> cps = custProdQb.query();
			// True as soon as one joined row exists; false when none exists or the query fails.
			hasGarments = !(cps.isEmpty());
		} catch (Exception e) {
			RaLog.e(TAG,e);
		}
		return hasGarments;
	}
	
	/**
	 * Maps every customer product by customer id and plpc id, joined by "_" (customer 1 with plpc
	 * 23 gives "1_23"). On error the map holds the entries added before the failure.
	 */
	public HashMap<String, CustomerProductDTO> getCustomerProductHashMap(){
		HashMap<String, CustomerProductDTO> customerProductMap = new HashMap<String, CustomerProductDTO>();
		try {
			QueryBuilder<CustomerProductDTO, Long> custProdQB = this.queryBuilder();
			ArrayList<CustomerProductDTO> customerProducts = (ArrayList<CustomerProductDTO>) custProdQB.query();
			for (CustomerProductDTO cp:customerProducts) {
				// A later row with the same customer and plpc id replaces the earlier one in the
				// map.
				String key = ""+cp.getCustomerID()+"_"+cp.getPlpcID();
				customerProductMap.put(key, cp);
			}
			
		} catch (Exception e) {
			RaLog.e(TAG,e);
		}
		return customerProductMap;
	}
	
	/**
	 * Returns the first row with this plpc id, or null when there is none, but a new empty
	 * CustomerProductDTO when the query throws, so a failed query yields a non-null object.
	 */
	public CustomerProductDTO getCustomerProduct(long plpcID) {
		try {
			QueryBuilder<CustomerProductDTO, Long> custProdQB = this.queryBuilder();
			custProdQB.where().eq("plpc_id", plpcID);
			return custProdQB.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG,e);
			return new CustomerProductDTO();
		}		
	}
	
	/**
	 * True when the customer has at least one customer product; false when it has none or the
	 * count fails.
	 */
	public boolean existRecordsForCustomer(long customerId) {
		try {
			QueryBuilder<CustomerProductDTO, Long> custProdQB = this.queryBuilder();
			custProdQB.where().eq("customer_id", customerId);
			if (custProdQB.countOf()>0)
				return true;
			else 
				return false;
		} catch (Exception e) {
			RaLog.e(TAG,e);
		}		
		
		return false;
	}
	
	/**
	 * A consumption point id of 0 means the list is not limited to a consumption point.
	 */
	public List<CustomerProductDTO> getCustomerProductList(boolean useStockLists) {
		return getCustomerProductList(useStockLists,0);		
	}
	
	/**
	 * Builds the current customer's product list for the current route's driving date with one raw
	 * query, then maps each row to a CustomerProductDTO carrying bare Product, Size and
	 * FinishingMethod DTOs filled only with the selected columns.
	 */
	public List<CustomerProductDTO> getCustomerProductList(boolean useStockLists, long consumptionPointId) {
		List<CustomerProductDTO> sList=new ArrayList<CustomerProductDTO>();
		RouteDTO routeDTO = RouteAssistantApp.getCurrentRoute();
		
		try {
			// A custom description or code replaces the product's own only when it is neither null
			// nor empty. The left join keeps products with no qualifying delivery frequency and
			// gives one row per qualifying frequency otherwise. With useStockLists only products
			// whose id is in TRUCKSTOCKDTO are kept, and the consumption point id is written into
			// the text rather than bound.
			String preparedSQL = "select CP.ID,\n"+
								 "\t\tCP.PLPC_ID,\n"+
								 "       CP.PRODUCTDTO_ID,\n" +
								 "       (case\n"
									+ "         when IFNULL(CP.CUSTOMDESCRIPTION, '') = '' then\n"
									+ "          P.PRODUCTDESCRIPTION\n"
									+ "         else\n" + "          CP.CUSTOMDESCRIPTION\n"
									+ "       end) PRODUCTDESCRIPTION,\n"
									+ "       (case\n"
									+ "         when IFNULL(CP.CUSTOMCODE, '') = '' then\n"
									+ "          P.PRODUCTCODE\n"
									+ "         else\n" + "          CP.CUSTOMCODE\n"
									+ "       end) PRODUCTCODE,\n"
									+ "       CP.SIZEDTO_ID,\n"				 
									+ "       Z.SIZEDESCRIPTION,\n"	 
									+ "       CP.FINISHINGMETHODDTO_ID,\n"
									+ "       F.FINISHINGMETHODCODE,\n"
									+ "       F.FINISHINGMETHODDESCRIPTION,\n"
									+ "       CP.BILLINGSCREENID,\n"
									+ "       CP.DELIVERYSCREENID,\n"
									+ "       CP.WASHPRICE,\n"
									+ "       CP.RENTPRICE,\n"
									+ "       CP.SALESPRICE,\n"
									+ "       CP.REPLACEMENTPRICE,\n"
									+ "       CPDF.ID\n"
									+ "  from CUSTOMERPRODUCTDTO CP\n" +
									 ((consumptionPointId != 0) ? "JOIN ConsumpPointProdDTO cpp ON cp.id = cpp.customerProduct_id" : "") +
									"  left outer join CUSTOMERPRODDELFDTO CPDF\n" +
									"    on CP.ID = CPDF.CUSTOMERPRODUCT_ID and CPDF.DELIVERYFREQUENCY >=\n" +
									"       (select C.MINDELIVERYFREQUENCY\n" +
									"          from CUSTOMERDTO C\n" +
									"         where C.ID = CP.CUSTOMER_ID), PRODUCTDTO P, SIZEDTO Z,\n" +
									" FINISHINGMETHODDTO F\n" + (useStockLists ? " ,TRUCKSTOCKDTO TS\n" : "")
								 + " where CP.CUSTOMER_ID = ?\n"+
								 "   and P.ID = CP.PRODUCTDTO_ID\n" +
								 "   and Z.ID = CP.SIZEDTO_ID\n" +
								 "   and F.ID = CP.FINISHINGMETHODDTO_ID" +
								 "   and CP.dateinactive > ? \n" +
								 (useStockLists ? " and TS.ID = CP.PRODUCTDTO_ID\n" : "") +
								 (consumptionPointId != 0 ? " and cpp.consumptionPoint_id = " + consumptionPointId : "") +
								" order by PRODUCTCODE asc";		
			
			// Binds the current customer id and the driving date; products whose dateinactive is
			// on or before that date are left out.
			GenericRawResults<String[]> select = 
			  queryRaw(preparedSQL, 
			      RouteAssistantApp.getCurrentCustomerID()+"", routeDTO.getDrivingDate()+"");
			// Columns are read by position, so the indexes below must follow the select list
			// order; the prices and the delivery frequency id stay unset when their column is
			// null.
			for (String[] rA : select.getResults()) {
				CustomerProductDTO info = new CustomerProductDTO();
				info.setId(Long.parseLong(rA[0]));
				info.setPlpcID(Long.parseLong(rA[1]));
				info.setProductDTO(new ProductDTO(Long.parseLong(rA[2])));
				info.getProductDTO().setProductDescription(rA[3]);
				info.getProductDTO().setProductCode(rA[4]);
				info.setSizeDTO(new SizeDTO(Long.parseLong(rA[5])));
				info.getSizeDTO().setSizeDescription(rA[6]);
				info.setFinMethodDTO(new FinishingMethodDTO(Long.parseLong(rA[7])));
				info.getFinMethodDTO().setFinishingMethodCode(rA[8]);
				info.getFinMethodDTO().setFinishingMethodDescription(rA[9]);
				info.setBillingScreenId(Integer.parseInt(rA[10]));
				info.setDeliveryScreenId(Integer.parseInt(rA[11]));
				if (rA[12]!=null) info.setWashPrice(Double.parseDouble(rA[12]));
				if (rA[13]!=null) info.setRentPrice(Double.parseDouble(rA[13]));
				if (rA[14]!=null) info.setSalesPrice(Double.parseDouble(rA[14]));
				if (rA[15]!=null) info.setReplacementPrice(Double.parseDouble(rA[15]));
				if (rA[16]!=null) info.setDeliveryFrequencyId(Long.parseLong(rA[16]));
				sList.add(info);
			}
		}catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return sList;
	}
	
	/**
	 * True when any row of this customer and product has the merchandise buyout charge flag set,
	 * whatever its size or finishing method; false also when the count fails.
	 */
	public boolean isCustomerProductMBYO(long customerID, long productID) {
		try {
			QueryBuilder<CustomerProductDTO, Long> custProdQB = this.queryBuilder();
			custProdQB.where().eq("customer_id", customerID)
			.and().eq("productDto_id", productID)
			.and().eq("merchandiseBuyoutCharge", Boolean.TRUE);
			if (custProdQB.countOf()>0)
				return true;
			else
				return false;
		} catch (Exception e) {
			RaLog.e(TAG,e);
		}		
		
		return false;
	}
	
		/**
		 * Same count pattern as isCustomerProductMBYO, applied to the
		 * shouldEnableIncreaseDecreaseBtn flag.
		 */
		public boolean enableIncreaseDecreaseBtn(long customerID, long productID) {	
		try {
			QueryBuilder<CustomerProductDTO, Long> custProdQB = this.queryBuilder();
			custProdQB.where().eq("customer_id", customerID)
			.and().eq("productDto_id", productID)
			.and().eq("shouldEnableIncreaseDecreaseBtn", Boolean.TRUE);
			if (custProdQB.countOf()>0)
				return true;
			else
				return false;
		} catch (Exception e) {
			RaLog.e(TAG,e);
		}		
		
		return false;
	}
	
		/**
		 * Matches the wearer inventory's product and finishing method and returns the first match;
		 * when both the exact and the star size exist, the query sets no order between them. Null
		 * when none matches or the query fails.
		 */
		public CustomerProductDTO getCustomerProduct(long customerId, WearerInventoryDTO wInv) {
			try {
				long sizeStarID = RouteAssistantApp.getSizeStarID();
				// match either the wearer's own size or the star size
				List<Long> in = Arrays.asList(wInv.getSizeDTO().getId(),sizeStarID);
				
				QueryBuilder<CustomerProductDTO, Long> custProdQB = this.queryBuilder();
				custProdQB.where().eq("customer_id", customerId)
				.and().eq("productDto_id", wInv.getProductDTO())
				.and().eq("finishingMethodDto_id", wInv.getFinishingMethodDTO())
				.and().in("sizeDto_id", in);
				return custProdQB.queryForFirst();
			}	catch (Exception e) {
				RaLog.e(TAG,e);
			}
			return null;
	}
		
	/**
	 * Resolves the invoice line's product, size and finishing-method codes to ids through the
	 * sibling managers, then requires that exact size; unlike the wearer overload, the star size
	 * is not accepted.
	 */
	public CustomerProductDTO getCustomerProduct(long customerId, InvoiceLineDTO inLN) {
		try {
			QueryBuilder<CustomerProductDTO, Long> custProdQB = this.queryBuilder();
			long prodDTOID = DatabaseHelper.getInstance().getProductDbMgr().getProductIdForCode(inLN.getCode());
			long sizeDTOID = DatabaseHelper.getInstance().getSizeDBMgr().getSizeIdForCode(inLN.getSizeCode());
			long finDTOID = DatabaseHelper.getInstance().getFinishingMethodDBMgr().getFinishingMethodIdForCode(inLN.getFinMethodCode());
			
			custProdQB.where().eq("customer_id", customerId)
			.and().eq("productDto_id", prodDTOID)
			.and().eq("finishingMethodDto_id", finDTOID)
			.and().in("sizeDto_id", sizeDTOID);
			
			return custProdQB.queryForFirst();
		}	catch (Exception e) {
			RaLog.e(TAG,e);
		}
		return null;
}
	
	
	/**
	 * Lists the customer products referenced by transactions of the given type for this wearer
	 * inventory and product, filling only the id and the product id; the list is empty when none
	 * exist or the query fails.
	 */
	public List<CustomerProductDTO> existsGarmentReplaceTransactionForQuitedWearerInventory(int transactionType, long wearerInvID, long productID) {
		List<CustomerProductDTO> cPLst = new ArrayList<CustomerProductDTO>();
		try {
			String sqlStat = "select C.ID, C.PRODUCTDTO_ID\n"
					+ "  from TRANSACTIONDTO T, CUSTOMERPRODUCTDTO C\n"
					+ " where T.CUSTOMERPRODUCT_ID = C.ID\n"
					+ "   and T.TYPE = ?\n"
					+ "   and T.WEARERINVID = ?\n"
					+ "   and C.PRODUCTDTO_ID = ?\n";

			GenericRawResults<String[]> st = queryRaw(sqlStat, String.valueOf(transactionType), String.valueOf(wearerInvID), String.valueOf(productID));
			for (String[] rA : st.getResults()) {
				CustomerProductDTO cp = new CustomerProductDTO();
				cp.setId(Long.parseLong(rA[0]));
				cp.setProductDTO(new ProductDTO(Long.parseLong(rA[1])));
				cPLst.add(cp);
			}
		} catch (Exception e) {
			RaLog.e(TAG,e);
		}
		return cPLst;
	}
	
	/**
	 * Picks the first customer product of this customer and product, whatever its size or
	 * finishing method; null when none exists, an empty DTO when the query throws.
	 */
	public CustomerProductDTO getCustomerProductConverted(long customerId, long oldProductId) {
		try {
			QueryBuilder<CustomerProductDTO, Long> custProdQB = this.queryBuilder();
			custProdQB.where().eq("customer_id", customerId)
			.and().eq("productDto_id", oldProductId);
			return custProdQB.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG,e);
			return new CustomerProductDTO();
		}		
	}
	
	public String getProductCodeConverted(long customerId, long oldProductId) {
		CustomerProductDTO CP = getCustomerProductConverted(customerId, oldProductId);
		String convertedProductCode = null;
		// The converted id is looked up as a plpc id through getCustomerProduct(long). The result
		// is null when there is no customer product, the conversion id is not positive or no
		// customer product has it.
		CustomerProductDTO convertedCP = CP != null && CP.getProductConvertedId()>0 ? getCustomerProduct(CP.getProductConvertedId()) : null;
		if (convertedCP != null) {
			ProductDTO convertedProduct = convertedCP.getProductDTO();
			convertedProductCode = convertedProduct.getProductCode();
		} 
		return convertedProductCode;
	}

	/**
	 * Follows the same two lookups as getProductCodeConverted but returns the converted customer
	 * product's ProductDTO itself, or null.
	 */
	public ProductDTO getProductConverted(long customerId, long productId) {
		CustomerProductDTO CP = getCustomerProductConverted(customerId, productId);
		ProductDTO convertedProduct = null;
		CustomerProductDTO convertedCP = CP != null && CP.getProductConvertedId()>0 ? getCustomerProduct(CP.getProductConvertedId()) : null;
		if (convertedCP != null) {
			convertedProduct = convertedCP.getProductDTO();
		} 
		return convertedProduct;
	}
	
	/**
	 * Exact match on all four keys; null when none matches or the query fails.
	 */
	public CustomerProductDTO getCustomerProduct(long customerId, long productDTOId, long sizeDTOId, long finDTOID) {
		try {
			QueryBuilder<CustomerProductDTO, Long> custProdQB = this.queryBuilder();
			custProdQB.where().eq("customer_id", customerId)
			.and().eq("productDto_id", productDTOId)
			.and().eq("sizeDto_id", sizeDTOId)
			.and().eq("finishingMethodDto_id", finDTOID);
			return custProdQB.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG,e);
		}		
		
		return null;
	}

	// falls back to the star size when no product exists for the exact size
	public CustomerProductDTO getCustomerProductExtended(long productDTOId, long sizeDTOId, long finDTOID) {
		// Both attempts use the current customer. For example, product 10 in size 5 is looked up
		// first, then product 10 in the star size; the result is null when neither exists.
		CustomerProductDTO cp = getCustomerProduct(RouteAssistantApp.getCurrentCustomerID(), productDTOId, sizeDTOId,  finDTOID);
		if (cp != null) {
			return cp;
		} else {
			return getCustomerProduct(RouteAssistantApp.getCurrentCustomerID(), productDTOId, RouteAssistantApp.getSizeStarID(),  finDTOID);
		}
	}

	/**
	 * Deletes the customer products of every customer with a stop on any of the given routes; with
	 * onlyInactive, only those whose plpc id is -1.
	 */
	public void deleteOldCustomerProducts(List<Long> routeIDLstDeleted, boolean onlyInactive) {
		
		try {
			String preparedSQL = "delete from CUSTOMERPRODUCTDTO\n"
					+ " where ID in (select CP.ID\n"
					+ "                from CUSTOMERPRODUCTDTO CP, STOPDTO S\n"
					+ "               where CP.CUSTOMER_ID = S.CUSTOMERID\n"
					+ (onlyInactive ? " and CP.PLPC_ID = -1" : "")
					+ "                 and S.ROUTEDTO_ID in (" + Utils.getInPlaceholdersForList(routeIDLstDeleted) + "))\n";

			// Only route ids are bound here, as the statement has no other placeholder.
			updateRaw(preparedSQL, Utils.getArgumentsEndingWithList(routeIDLstDeleted));
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}
}
