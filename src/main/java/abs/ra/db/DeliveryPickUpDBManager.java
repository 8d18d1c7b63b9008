/*
 * Reads a stop's delivery and pick-up rows from the local ORMLite database, mostly through raw SQL
 * whose string columns are parsed into DTOs, counts, flags and progress statuses. The queries join
 * the delivery-pickup table with consumption points, customer products, transactions, stops and
 * garment inventory. A row counts as handled when a transaction's LONG1 equals the row's ID.
 * Several methods read the current route, stop, delivery point or consumption point from
 * RouteAssistantApp, so those must be set before the call. Most methods catch exceptions, log them
 * through RaLog and return an empty list, null, false or -1 instead of throwing. The two garment
 * query builders serve both a one-column existence check and the full column list read by
 * populateGarmentList.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ConsumptionPointDTO;
import abs.ra.dao.DeliveryNoteDTO;
import abs.ra.dao.DeliveryPickUpDTO;
import abs.ra.dao.DeliveryPointDTO;
import abs.ra.dao.DeliveryProduct;
import abs.ra.dao.DepartmentDTO;
import abs.ra.dao.FinishingMethodDTO;
import abs.ra.dao.GarmentDeliveryProduct;
import abs.ra.dao.MatIDDTO;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.ProductQuantitiesPerConsumptionPoint;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.SizeDTO;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DAO for DeliveryPickUpDTO rows keyed by Long; the queryRaw and queryBuilder calls below come
 * from the RaBaseDaoImpl base.
 */
public class DeliveryPickUpDBManager extends RaBaseDaoImpl<DeliveryPickUpDTO, Long>
{
    /**
     * Class name used as the log tag for every RaLog.e call in this class.
     */
    public final static String TAG = DeliveryPickUpDBManager.class.getName();

    /**
     * Passes only the data class to the base; how a connection is obtained is left to
     * RaBaseDaoImpl.
     */
    public DeliveryPickUpDBManager(Class<DeliveryPickUpDTO> dataClass) throws SQLException
    {
        super(dataClass);
    }
    
    /**
     * Binds this DAO to the given connection source for DeliveryPickUpDTO.
     */
    public DeliveryPickUpDBManager(ConnectionSource connectionSource) throws SQLException
    {
        
        super(connectionSource, DeliveryPickUpDTO.class);
        
    }
    
    /**
     * Lists the delivery points that have delivery-pickup rows at a stop, ordered by code, each
     * with a progress status. The inner query counts, per delivery point, the rows that pass the
     * filter and how many of them have a transaction of type 400 whose LONG1 equals the row ID.
     * The outer case turns this into 0 when none is done, 1 when some are and 2 when all are; for
     * example, 4 rows with 1 done gives STATUS 1. A failure is logged and the points parsed so far
     * are returned.
     */
    public List<DeliveryPointDTO> getDeliveryPointsAndStatus(long stopOriginalId) {
    	
    	List<DeliveryPointDTO> deliveryPointList = new ArrayList<DeliveryPointDTO>();    	 	     
    
    	try {
    		// Placeholders bind in order: transaction type 400, confirm flag 1, stop ID. A row
    		// counts only if its customer product has CONFIRMONPDAYN equal to 1 or its consumption
    		// point has a non-empty POV barcode. Because the customer-product join is outer, a row
    		// with no customer product can still count through the barcode.
    		GenericRawResults<String[]> result = 
    				queryRaw(
    						" select DELP.ID,\n" +
    						"        DELP.DELIVERYPOINTCODE,\n" +
    						"        DELP.DELIVERYPOINTDESCRIPTION,\n" +
    						"        case\n" +
    						"          when X.DONEPRODUCTROWS = 0 then\n" +
    						"           0\n" +
    						"          else\n" +
    						"           case\n" +
    						"             when X.DONEPRODUCTROWS < X.TOTALPRODUCTROWS then\n" +
    						"              1\n" + 
    						"             else\n" +
    						"              2\n" +
    						"           end\n" +
    						"        end STATUS\n" +
    						"   from (select DP.ID,\n" +
    						"                count(*) as TOTALPRODUCTROWS,\n" +
    						"                sum(case\n" +
    						"                      when TR.LONG1 is not null then\n" +
    						"                       1\n" +
    						"                      else\n" +
    						"                       0\n" +
    						"                    end) DONEPRODUCTROWS\n" +
    						"           from DELIVERYPICKUPDTO D\n" +
    						"           join CONSUMPTIONPOINTDTO CP\n" +
    						"             on CP.ID = D.CONSPOINT_ID\n" +
    						"           join DELIVERYPOINTDTO DP\n" +
    						"             on DP.ID = CP.DELIVERYPOINTID\n" +
    						"           left outer join CUSTOMERPRODUCTDTO C\n" +
    						"             on (C.CUSTOMER_ID = CP.CUSTOMERID and\n" +
    						"                C.PRODUCTDTO_ID = D.PRODUCT_ID and C.SIZEDTO_ID = D.SIZE_ID and\n" +
    						"                C.FINISHINGMETHODDTO_ID = D.FINMETHOD_ID)\n" +
    						"           left outer join TRANSACTIONDTO TR\n" +
    						"             on (TR.STOP_ID = D.STOP_ID and TR.TYPE = ? and TR.LONG1 = D.ID)\n" +
    						"          where (C.CONFIRMONPDAYN = ? or IFNULL(CP.POVBARCODE, '') <> '')\n" +
    						"            and D.STOP_ID = ?\n" +
    						"          group by DP.ID) X\n" +
    						"   join DELIVERYPOINTDTO DELP\n" +
    						"     on DELP.ID = X.ID\n" +
    						"  order by DELP.DELIVERYPOINTCODE\n",
    						String.valueOf(400),
    						String.valueOf(1),
    						String.valueOf(stopOriginalId));
    		
    		// Columns come back as strings in select order: ID, code, description, status.
    		for (String[] resultColumns : result.getResults()) {
    			
    			DeliveryPointDTO delpDTO = new DeliveryPointDTO();
    			delpDTO.setDeliveryPointID(Long.parseLong(resultColumns[0]));
    			delpDTO.setDeliveryPointCode(resultColumns[1]);
    			delpDTO.setDeliveryPointDescription(resultColumns[2]);
    			delpDTO.setStatus(Integer.parseInt(resultColumns[3]));
    	
    			deliveryPointList.add(delpDTO);
    			
    		}
    	} catch (Exception ex) {
    		RaLog.e(TAG, ex);
    	}
    	
    	// Empty both when the stop has no qualifying rows and when the query failed before any row
    	// was parsed.
    	return deliveryPointList;
    
    }
    
    /**
     * Runs the same check, restricted to rows not yet referenced by a transaction.
     */
    public boolean existProductsToConfirm(long stopOriginalId) {
    	
    	return existProductsToConfirm(stopOriginalId, true);
    	
    }
    
    /**
     * Returns true when at least one delivery-pickup row of the stop has a customer product with
     * confirm flag 1 that is active on the current route's driving date (DATEINACTIVE null or not
     * before it). With checkOnlyNotTransactionedProducts, the query also outer-joins type-400
     * transactions on the row ID and keeps only rows that have none. A stop whose confirmable rows
     * are all handled then gives false.
     */
    public boolean existProductsToConfirm(long stopOriginalId, boolean checkOnlyNotTransactionedProducts) {
    	
        // Read before the try but dereferenced inside it, so a missing route ends in the catch and
        // the method returns false.
        RouteDTO activeRoute = RouteAssistantApp.getCurrentRoute();
        boolean existProductsToConfirm = false;
        List<String[]> result = null;
        
    	try {
    		
    		// The transaction join and its T.ID is null filter are appended only when checking
    		// untransactioned rows, which puts two extra placeholders ahead of the others. limit 1
    		// stops at the first match, since only existence matters.
    		String queryCheckExistProductsToConfirm =
    						
    				new StringBuilder()
    					.append("select 1\n")
    					.append("  from DELIVERYPICKUPDTO D\n")
    					.append("  join CUSTOMERPRODUCTDTO C\n")
    					.append("    on (C.PRODUCTDTO_ID = D.PRODUCT_ID and C.SIZEDTO_ID = D.SIZE_ID and\n")
    					.append("       C.FINISHINGMETHODDTO_ID = D.FINMETHOD_ID)\n")
    					.append("  join STOPDTO S\n")
    					.append("    on (C.CUSTOMER_ID = S.CUSTOMERID and S.ORIGINAL_ID = D.STOP_ID)\n")
    				    .append(!checkOnlyNotTransactionedProducts ? "" : "  left outer join TRANSACTIONDTO T\n")
    				    .append(!checkOnlyNotTransactionedProducts ? "" : "    on (T.STOP_ID = ? and T.TYPE = ? and T.LONG1 = D.ID)\n") 	    				    			
    					.append(" where C.CONFIRMONPDAYN = ?\n")
    					.append("   and D.STOP_ID = ?\n")
    					.append("   and (C.DATEINACTIVE is null or C.DATEINACTIVE >= ?)\n")
    				    .append(!checkOnlyNotTransactionedProducts ? "" : " and T.ID is null ")
    					.append("  limit 1")
    					.toString();
    		
    		// Argument lists must match the placeholders of the text built above. Without the
    		// transaction join there are three (flag 1, stop, driving date). With it there are
    		// five: stop and type 400 for the join, then flag, stop and date.
    		if (!checkOnlyNotTransactionedProducts)
    			result = queryRaw(
    						queryCheckExistProductsToConfirm,
    						String.valueOf(1),
    						String.valueOf(stopOriginalId),
    						String.valueOf(activeRoute.getDrivingDate())).getResults();
    		else
    			result = queryRaw(
    						queryCheckExistProductsToConfirm,
    						String.valueOf(stopOriginalId),
							String.valueOf(400),
							String.valueOf(1),
							String.valueOf(stopOriginalId),
							String.valueOf(activeRoute.getDrivingDate())).getResults();
			
    	} catch (Exception ex) {
    		RaLog.e(TAG, ex);
    	}
    	
    	// result stays null when the query threw, which also yields false.
    	if (result != null) {
    		if (!result.isEmpty())
    			existProductsToConfirm = true;
    	}
    	
    	return existProductsToConfirm;
    
    }

    
    /**
     * Lists the consumption points of one delivery point that have rows at a stop, with their
     * department and a 0/1/2 progress status, ordered by department number and then consumption
     * point number. The status is computed as for delivery points but grouped per consumption
     * point. A consumption point without a matching department is dropped by the inner join to
     * DEPARTMENTDTO.
     */
    public List<ConsumptionPointDTO> getDepartmentConsPointAndStatus(long stopOriginalId, long deliveryPointID) {
    	
    	List<ConsumptionPointDTO> consPointList = new ArrayList<ConsumptionPointDTO>();    	 	     
    
    	try {
    		// Placeholders in order: transaction type 400, delivery point ID, confirm flag 1, stop
    		// ID.
    		GenericRawResults<String[]> result = 
    				queryRaw(
    						"select CP2.ID,\n" +
    						"       DP.ID,\n" +
    						"       DP.DEPARTMENTNUMBER,\n" +
    						"       DP.DEPARTMENTDESCRIPTION,\n" +
    						"       CP2.CONSPOINTNR,\n" +
    						"       CP2.CONSPOINTDESCRIPTION,\n" +
    						"       CP2.POVBARCODE,\n" +
    						"       CP2.DRIVERINSTRUCTION,\n" +
    						"       case\n" +
    						"         when X.DONEPRODUCTROWS = 0 then\n" +
    						"          0\n" +
    						"         else\n" +
    						"          case\n" + 
    						"            when X.DONEPRODUCTROWS < X.TOTALPRODUCTROWS then\n" +
    						"             1\n" + 
    						"            else\n" +
    						"             2\n" + 
    						"          end\n" +
    						"       end STATUS\n" +
    						"  from (select D.CONSPOINT_ID,\n" +
    						"               count(*) TOTALPRODUCTROWS,\n" +
    						"               sum(case\n" +
    						"                     when TR.LONG1 is not null then\n" +
    						"                      1\n" +
    						"                     else\n" +
    						"                      0\n" +
    						"                   end) DONEPRODUCTROWS\n" +
    						"          from DELIVERYPICKUPDTO D\n" +
    						"          join CONSUMPTIONPOINTDTO CP\n" +
    						"            on CP.ID = D.CONSPOINT_ID\n" +
    						"          left outer join CUSTOMERPRODUCTDTO C\n" +
    						"            on (C.CUSTOMER_ID = CP.CUSTOMERID and\n" +
    						"               C.PRODUCTDTO_ID = D.PRODUCT_ID and C.SIZEDTO_ID = D.SIZE_ID and\n" +
    						"               C.FINISHINGMETHODDTO_ID = D.FINMETHOD_ID)\n" +
    						"          left outer join TRANSACTIONDTO TR\n" +
    						"            on (TR.STOP_ID = D.STOP_ID and TR.TYPE = ? and TR.LONG1 = D.ID)\n" +
    						"         where CP.DELIVERYPOINTID = ?\n" +
    						"           and (C.CONFIRMONPDAYN = ? or IFNULL(CP.POVBARCODE, '') <> '')\n" +
    						"           and D.STOP_ID = ?\n" +
    						"         group by D.CONSPOINT_ID) X\n" +
    						"  join CONSUMPTIONPOINTDTO CP2\n" +
    						"    on CP2.ID = X.CONSPOINT_ID\n" +
    						"  join DEPARTMENTDTO DP\n" +
    						"    on DP.ID = CP2.DEPARTMENTID\n" +
    						" order by DP.DEPARTMENTNUMBER, CP2.CONSPOINTNR",
    						String.valueOf(400),
                            String.valueOf(deliveryPointID),
    						String.valueOf(1),
    						String.valueOf(stopOriginalId));
    		
    		// Columns: consumption point ID, department ID, department number and description,
    		// consumption point number and description, POV barcode, driver instruction, status.
    		for (String[] resultColumns : result.getResults()) {
    			
    			ConsumptionPointDTO consPointDTO = new ConsumptionPointDTO();
    			consPointDTO.setId(Long.parseLong(resultColumns[0]));
    			// Department and consumption point numbers are parsed as long. A null or
    			// non-numeric value throws and is logged, and the list keeps only the points
    			// parsed before it.
    			DepartmentDTO department = new DepartmentDTO(Long.parseLong(resultColumns[1]));
    			department.setDepartmentNumber(Long.parseLong(resultColumns[2]));
    			department.setDepartmentDescription(resultColumns[3]);
    			consPointDTO.setDepartment(department);
    			consPointDTO.setConsPointNumber(Long.parseLong(resultColumns[4]));
    			consPointDTO.setConsPointDescription(resultColumns[5]);
    			consPointDTO.setPovBarcode(resultColumns[6]);
    			consPointDTO.setDriverInstruction(resultColumns[7]);
    			consPointDTO.setStatus(Integer.parseInt(resultColumns[8]));
    	
    			consPointList.add(consPointDTO);
    			
    		}
    	} catch (Exception ex) {
    		RaLog.e(TAG, ex);
    	}
    	
    	return consPointList;
    
    }
    
    /**
     * Counts distinct delivery points reached through the consumption points of the stop's
     * delivery-pickup rows. Returns -1 if the query fails. Since count yields one row even when
     * nothing matches, a stop with no rows gives 0.
     */
    public long countOfDeliveryPoints(long stopOriginalID) {
        
        // -1 marks failure and is replaced only by a non-null count value.
        long nrOfDeliveryPoints = -1;
        
        try {
            
            GenericRawResults<String[]> nrOfDeliveryPointsResult = queryRaw(
                    "select count(distinct c.deliveryPointID) nrDeliveryPoints\n" +
                    "from DeliveryPickUpDTO d,\n" +
                    "ConsumptionPointDTO c\n" +
                    "where c.id = d.conspoint_id\n" +
                    "and d.stop_id = ?",
                    String.valueOf(stopOriginalID));
            
            // The count is parsed as int and widened to long.
            for (String[] resultColumns : nrOfDeliveryPointsResult.getResults()) {
                
                String tmpNumber = resultColumns[0];
                
                if (tmpNumber != null)
                    nrOfDeliveryPoints = Integer.parseInt(tmpNumber);
    
            }
            
        } catch (Exception ex) {
            
            RaLog.e(TAG, ex);
                
        }
        
        return nrOfDeliveryPoints;
        
    }
    
    /**
     * Counts distinct consumption points among the stop's delivery-pickup rows. With
     * forCurrentDeliveryPointOnly, the count is limited to the delivery point held by
     * RouteAssistantApp. Returns -1 on failure.
     */
    public long countOfConsumptionPoints(long stopOriginalID, boolean forCurrentDeliveryPointOnly) {
        
        long nrOfConsumptionPoints = -1;
        
        try {
            
            // The two query texts differ only in the extra delivery point condition and its second
            // placeholder.
            GenericRawResults<String[]> nrOfConsumptionPointsResult = forCurrentDeliveryPointOnly ?
                    queryRaw(
                        "select count(distinct d.consPoint_id) nrConsPoints\n" +
                        "from DeliveryPickUpDTO d,\n" +
                        "ConsumptionPointDTO c\n" +
                        "where c.id = d.conspoint_id\n" +
                        "and d.stop_id = ? and c.deliveryPointID = ?",
                        String.valueOf(stopOriginalID),
                        String.valueOf(RouteAssistantApp.getCurrentDeliveryPointID()))
                    :
                    queryRaw(
                        "select count(distinct d.consPoint_id) nrConsPoints\n" +
                        "from DeliveryPickUpDTO d,\n" +
                        "ConsumptionPointDTO c\n" +
                        "where c.id = d.conspoint_id\n" +
                        "and d.stop_id = ?",
                        String.valueOf(stopOriginalID));
            
            for (String[] resultColumns : nrOfConsumptionPointsResult.getResults()) {
                
                String tmpNumber = resultColumns[0];
                
                if (tmpNumber != null)
                    nrOfConsumptionPoints = Integer.parseInt(tmpNumber);
    
            }
            
        } catch (Exception ex) {
            
            RaLog.e(TAG, ex);
                
        }
        
        return nrOfConsumptionPoints;
        
    }
    
    /**
     * Counts joined delivery-pickup rows whose consumption point has a non-empty POV barcode,
     * rather than distinct consumption points; one such consumption point with three rows at the
     * stop adds 3. The optional filter to the current delivery point works as in
     * countOfConsumptionPoints. Returns -1 on failure and 0 when no rows match.
     */
    public long sumOfConsumptionPointWithPOV(long stopOriginalID, boolean forCurrentDeliveryPointOnly) {
        
        long nrOfConsumptionPoints = -1;
        
        try {
            
            GenericRawResults<String[]> nrOfConsumptionPointsResult = forCurrentDeliveryPointOnly ?    
                    queryRaw(
                        "select sum(case when ifnull(c.POVBarcode, '') <> '' then\n" +
                        "              1\n" +
                        "             else\n" +
                        "              0\n" +
                        "           end) nrConsPointsWithPOV\n" +
                        "  from DeliveryPickUpDTO d, ConsumptionPointDTO c\n" +
                        " where c.id = d.consPoint_id\n" +
                        "   and d.stop_id = ?\n" +
                        " and c.deliveryPointID = ?",
                        String.valueOf(stopOriginalID),
                        String.valueOf(RouteAssistantApp.getCurrentDeliveryPointID()))
                    :
                    queryRaw(
                        "select sum(case when ifnull(c.POVBarcode, '') <> '' then\n" +
                        "              1\n" +
                        "             else\n" +
                        "              0\n" +
                        "           end) nrConsPointsWithPOV\n" +
                        "  from DeliveryPickUpDTO d, ConsumptionPointDTO c\n" +
                        " where c.id = d.consPoint_id\n" +
                        "   and d.stop_id = ?\n",
                        String.valueOf(stopOriginalID));
            
            for (String[] resultColumns : nrOfConsumptionPointsResult.getResults()) {
                
                String tmpNumber = resultColumns[0];
                
                // sum() over no rows yields NULL, which counts as no consumption point.
                nrOfConsumptionPoints = tmpNumber != null ? Integer.parseInt(tmpNumber) : 0;
    
            }
            
        } catch (Exception ex) {
            
            RaLog.e(TAG, ex);
                
        }
        
        return nrOfConsumptionPoints;
        
    }
    
    
    /**
     * Lists the delivery-pickup rows of the current consumption point at a stop, ordered by type,
     * source ID and scheme code. Each carries the product code and description (customer custom
     * values win when non-empty), size, flags and planned quantities. When a type-400 transaction
     * references the row, it also carries that transaction's ID and the actual quantities from
     * LONG4 and LONG5. Only rows whose customer product has confirm flag 1 and is active on the
     * driving date are included.
     */
    public List<DeliveryProduct> getDeliveryPickProducts(long stopOriginalId) {
    	
    	List<DeliveryProduct> deliveryProducts = new ArrayList<DeliveryProduct>();
    	
    	// Read outside the try; a null route fails only when getDrivingDate is called inside it,
    	// which is logged and returns an empty list.
    	RouteDTO activeRoute = RouteAssistantApp.getCurrentRoute();
    	
    	try {

    		// Placeholders: type 400, current consumption point ID from RouteAssistantApp, stop
    		// ID, confirm flag 1, driving date. The outer join to CUSTOMERPRODUCTDTO acts as an
    		// inner join, because the WHERE clause requires C.CONFIRMONPDAYN to equal 1.
    		GenericRawResults<String[]> result =
    				queryRaw(
    						"select distinct D.ID,\n" +
    						"                (case\n" +
    						"                  when IFNULL(C.CUSTOMCODE, '') = '' then\n" +
    						"                   P.PRODUCTCODE\n" +
    						"                  else\n" +
    						"                   C.CUSTOMCODE\n" +
    						"                end) PRODUCTCODE,\n" +
    						"                (case\n" +
    						"                  when IFNULL(C.CUSTOMDESCRIPTION, '') = '' then\n" +
    						"                   P.PRODUCTDESCRIPTION\n" +
    						"                  else\n" +
    						"                   C.CUSTOMDESCRIPTION\n" +
    						"                end) PRODUCTDESCRIPTION,\n" +
    						"                Z.SIZEDESCRIPTION,\n" +
    						"                D.SOURCEID,\n" +
    						"                D.DELIVERPICKUPTYPE,\n" +
    						"                C.CONFIRMONPDAYN,\n" +
    						"                IFNULL(C.ENTERPICKUPQTYYN, 'N') ENTERPICKYN,\n" +
    						"                IFNULL(C.STRAIGHTEVENRETURNYN, 'N') STRAIGHEVENRETURNYN,\n" +
    						"                D.DELIVERYSCHEMECODE,\n" +
    						"                D.TUBE,\n" +
    						"                D.TODELIVERQTY,\n" +
    						"                D.TOPICKUPQTY,\n" +
    						"                R.ID TRANSACTION_ID,\n" +
							"                R.LONG4 ACTUAL_DELIVERQTY,\n" +
							"                R.LONG5 ACTUAL_PICKUPQTY\n" +
    						"  from DELIVERYPICKUPDTO D\n" +
    						"  join PRODUCTDTO P\n" +
    						"    on P.ID = D.PRODUCT_ID\n" +
    						"  join SIZEDTO Z\n" +
    						"    on Z.ID = D.SIZE_ID\n" +
    						"  join STOPDTO S\n" +
    						"    on S.ORIGINAL_ID = D.STOP_ID\n" +
    						"  left outer join CUSTOMERPRODUCTDTO C\n" +
    						"    on (C.CUSTOMER_ID = S.CUSTOMERID and C.PRODUCTDTO_ID = D.PRODUCT_ID and\n" +
    						"       C.SIZEDTO_ID = D.SIZE_ID and\n" +
    						"       C.FINISHINGMETHODDTO_ID = D.FINMETHOD_ID)\n" +
    						"  left outer join TRANSACTIONDTO R\n" +
    						"    on (R.STOP_ID = D.STOP_ID and R.TYPE = ? and R.LONG1 = D.ID)\n" +
    						" where D.CONSPOINT_ID = ?\n" +
    						"   and D.STOP_ID = ?\n" +
    						"   and C.CONFIRMONPDAYN = ?\n" +
    						"    and (C.DATEINACTIVE is null or C.DATEINACTIVE >= ?) " +
    						" order by D.DELIVERPICKUPTYPE, D.SOURCEID, D.DELIVERYSCHEMECODE\n",
    						String.valueOf(400),
    						String.valueOf(RouteAssistantApp.getCurrentConsumptionPointID()),
    						String.valueOf(stopOriginalId),
    						String.valueOf(1),
    						String.valueOf(activeRoute.getDrivingDate()));    						    			
    	
    		// Fill the list
    		for (String[] resultColumns : result.getResults()) {
    			
    			// Only the ID is set before the contains check, so whether a repeated row for the
    			// same ID is skipped depends on DeliveryProduct.equals. Several transactions on
    			// one row can produce such repeats.
    			DeliveryProduct deliveryProduct = new DeliveryProduct();
    			deliveryProduct.setId(Long.parseLong(resultColumns[0]));
    			
                if (!deliveryProducts.contains(deliveryProduct)) {                										
                    deliveryProduct.setProductCode(resultColumns[1]);
                    deliveryProduct.setProductDescription(resultColumns[2]);
                    deliveryProduct.setSizeDescription(resultColumns[3]);
                    deliveryProduct.setSourceID(Long.valueOf(resultColumns[4]));				
                    deliveryProduct.setDeliverPickUpType(Long.valueOf(resultColumns[5]));
                    // Flag columns are true only for the exact text 1; the IFNULL defaults of 'N'
                    // make a missing value false.
                    deliveryProduct.setConfirmYN("1".equals(resultColumns[6]));				
                    deliveryProduct.setEnterPickYN("1".equals(resultColumns[7]));				
                    deliveryProduct.setStraightEvenReturnYN("1".equals(resultColumns[8]));				    			
                    deliveryProduct.setDeliverySchemeCode(resultColumns[9]);				    			
                    deliveryProduct.setTube(resultColumns[10]);				    			
                    deliveryProduct.setToDeliverQty(resultColumns[11]);				    			
                    deliveryProduct.setToPickUpQty(resultColumns[12]);
                    
                    // The transaction columns are null when no type-400 transaction matched the
                    // outer join; the product then holds null rather than 0.
                    String transactionID = resultColumns[13];
                    if (transactionID != null)
                        deliveryProduct.setTransactionID(Long.valueOf(transactionID));
                    else
                        deliveryProduct.setTransactionID(null);
    
                    String actualDeliverQty = resultColumns[14];
                    if (actualDeliverQty != null)
                        deliveryProduct.setActualDeliverQty(Long.valueOf(actualDeliverQty));
                    else 
                        deliveryProduct.setActualDeliverQty(null);
    
                    String actualPickUpQty = resultColumns[15];
                    if (actualPickUpQty != null)
                        deliveryProduct.setActualPickUpQty(Long.valueOf(actualPickUpQty));
                    else
                        deliveryProduct.setActualPickUpQty(null);
                    
                    deliveryProducts.add(deliveryProduct);
                    
                } // if (deliveryProducts
                
            } // for
    	
    	} catch (Exception ex) {
    		RaLog.e(TAG, ex);
    	}

    	return deliveryProducts;

    }
    
	
    /**
     * Summarises what a stop delivers and picks up per product and size, optionally limited to one
     * merchandise type. The first half of the union covers products that have a customer-product
     * row for the stop's customer. It keeps only the group whose latest DATEACTIVE is the newest
     * for that product, size, finishing method and customer. The second half covers products with
     * no customer-product row, taken from consumption points of the same customer. Groups whose
     * summed quantities are both zero are dropped.
     */
    public List<DeliveryProduct> getProductsDeliverStopDetails(long stopOriginalId, int productType) {
        
        List<DeliveryProduct> deliveryProducts = new ArrayList<DeliveryProduct>();
        
        RouteDTO activeRoute = RouteAssistantApp.getCurrentRoute();
        
        try {

            // The merchandise filter and its placeholder are added to both halves only when
            // productType is above 0, so the argument list below must grow from four values to six
            // in step.
            String queryGetProductsDeliverStopDetails = 
                            "select S.SIZEDESCRIPTION,\n" +
                            "       (case\n" +
                            "         when IFNULL(CP.CUSTOMDESCRIPTION, '') = '' then\n" +
                            "          P.PRODUCTDESCRIPTION\n" +
                            "         else\n" +
                            "          CP.CUSTOMDESCRIPTION\n" +
                            "       end) PRODUCTDESCRIPTION,\n" +
                            "       (case\n" +
                            "         when IFNULL(CP.CUSTOMCODE, '') = '' then\n" +
                            "          P.PRODUCTCODE\n" +
                            "         else\n" +
                            "          CP.CUSTOMCODE\n" +
                            "       end) PRODUCTCODE,\n" +
                            "       max(DP.TUBE) TUBENR,\n" +
                            "       sum(DP.TODELIVERQTY),\n" +
                            "       sum(DP.TOPICKUPQTY),\n" +
                            "       CP.STRAIGHTEVENRETURNYN,\n" +
                            "       P.TYPEOFMERCHANDISE\n" +
                            "  from PRODUCTDTO P\n" +
                            "  join DELIVERYPICKUPDTO DP\n" +
                            "    on P.ID = DP.PRODUCT_ID\n" +
                            "  join SIZEDTO S\n" +
                            "    on S.ID = DP.SIZE_ID\n" +
                            "   join StopDTO ST\n" +
                            "    on ST.ORIGINAL_ID = DP.STOP_ID\n" +
                            "  left outer join CUSTOMERPRODUCTDTO CP\n" +
                            "    on (CP.PRODUCTDTO_ID = DP.PRODUCT_ID and CP.SIZEDTO_ID = DP.SIZE_ID and\n" +
                            "       CP.FINISHINGMETHODDTO_ID = DP.FINMETHOD_ID and CP.CUSTOMER_ID = ST.CUSTOMERID)\n" +
                            " where DP.STOP_ID = ?\n" +
                            "    and (CP.DATEINACTIVE is null or CP.DATEINACTIVE >= ?) " +
                            ((productType <= 0) ? "" : "    and P.TYPEOFMERCHANDISE = ?\n") +
                            " group by CP.PRODUCTDTO_ID,\n" +
                            "          CP.SIZEDTO_ID,\n" +
                            "          CP.CUSTOMER_ID\n" +
                            "having max(CP.DATEACTIVE) = (select max(CP2.DATEACTIVE)\n" +
                            "                               from CUSTOMERPRODUCTDTO CP2\n" +
                            "                              where CP2.PRODUCTDTO_ID = CP.PRODUCTDTO_ID\n" +
                            "                                and CP2.SIZEDTO_ID = CP.SIZEDTO_ID\n" +
                            "                                and CP2.FINISHINGMETHODDTO_ID =\n" +
                            "                                    CP.FINISHINGMETHODDTO_ID " +
                            "                                and CP2.CUSTOMER_ID = ST.CUSTOMERID)\n" +
                            "       and (sum(DP.TODELIVERQTY) > 0 or sum(DP.TOPICKUPQTY) > 0)\n" +
                            "union\n" +
                            " select S.SIZEDESCRIPTION,\n" +
                            "        P.PRODUCTDESCRIPTION,\n" +
                            "        P.PRODUCTCODE,\n" +
                            "        max(DP.TUBE) TUBENR,\n" +
                            "        sum(DP.TODELIVERQTY),\n" +
                            "        sum(DP.TOPICKUPQTY),\n" +
                            "        CPR.STRAIGHTEVENRETURNYN,\n" +
                            "        P.TYPEOFMERCHANDISE\n" +
                            "  from PRODUCTDTO P\n" +
                            "  join DELIVERYPICKUPDTO DP\n" +
                            "    on P.ID = DP.PRODUCT_ID\n" +
                            "  join SIZEDTO S\n" +
                            "    on S.ID = DP.SIZE_ID\n" +
                            "  join StopDTO ST\n" +
                            "    on ST.ORIGINAL_ID = DP.STOP_ID\n" +
                            "  join ConsumptionPointDTO cp\n" +
                            "    on cp.id = DP.consPoint_id\n" +
                            "  left outer join CUSTOMERPRODUCTDTO CPR\n" +
                            "    on (CPR.PRODUCTDTO_ID = DP.PRODUCT_ID and CPR.SIZEDTO_ID = DP.SIZE_ID and\n" +
                            "       CPR.FINISHINGMETHODDTO_ID = DP.FINMETHOD_ID and CPR.CUSTOMER_ID = ST.CUSTOMERID)\n" +
                            " where ST.customerID = cp.customerID\n" +
                            "    and CPR.id is null\n" +
                            "    and DP.STOP_ID = ?\n" +
                            "    and (CPR.DATEINACTIVE is null or CPR.DATEINACTIVE >= ?) " +
                            ((productType <= 0) ? "" : "    and P.TYPEOFMERCHANDISE = ?\n") +
                            " group by DP.product_id, DP.size_id\n" +
                            " having sum(DP.TODELIVERQTY) > 0 or sum(DP.TOPICKUPQTY) > 0\n" +
                            "order by PRODUCTCODE, S.SIZEDESCRIPTION, TUBENR\n";
            
            // Each half binds stop ID and driving date, plus the type when filtered.
            GenericRawResults<String[]> result =
                (productType > 0 ?
                    queryRaw(
                        queryGetProductsDeliverStopDetails,
                        String.valueOf(stopOriginalId),
                        String.valueOf(activeRoute.getDrivingDate()),
                        String.valueOf(productType),
                        String.valueOf(stopOriginalId),
                        String.valueOf(activeRoute.getDrivingDate()),
                        String.valueOf(productType))
                :
                    queryRaw(
                        queryGetProductsDeliverStopDetails, 
                        String.valueOf(stopOriginalId),
                        String.valueOf(activeRoute.getDrivingDate()),
                        String.valueOf(stopOriginalId),
                        String.valueOf(activeRoute.getDrivingDate())));
        
            // Fill the list
            for (String[] resultColumns : result.getResults()) {
                
                // The summed quantities and tube number stay strings; only the merchandise type is
                // parsed.
                DeliveryProduct deliveryProduct = new DeliveryProduct();                                        
                deliveryProduct.setSizeDescription(resultColumns[0]);
                deliveryProduct.setProductDescription(resultColumns[1]);
                deliveryProduct.setProductCode(resultColumns[2]);
                deliveryProduct.setTube(resultColumns[3]);
                deliveryProduct.setToDeliverQty(resultColumns[4]);
                deliveryProduct.setToPickUpQty(resultColumns[5]);
                deliveryProduct.setStraightEvenReturnYN("1".equals(resultColumns[6]));
                // A null merchandise type throws here; the exception is logged and the rows
                // already added are returned.
                deliveryProduct.setProductType(Integer.parseInt(resultColumns[7]));
                
                deliveryProducts.add(deliveryProduct);
                
            } // for
        
        } catch (Exception ex) {
            RaLog.e(TAG, ex);
        }

        return deliveryProducts;

    }
    
    
    /**
     * Keys each row by joining source id, stop original id and delivery scheme id as text with "_"
     * between them, for example "1_23_4".
     */
    public HashMap<String, DeliveryPickUpDTO> getDeliveryPickUpHashMap() {
    	
    	HashMap<String, DeliveryPickUpDTO> deliveryPickUpHashMap = new HashMap<String, DeliveryPickUpDTO>();    	 	     
    
    	try {
    		
    		// Loads every row of the table before keying them.
    		java.util.ArrayList<DeliveryPickUpDTO> deliveryPickUpList = (java.util.ArrayList<DeliveryPickUpDTO>) queryBuilder().query();
    		
    		// The leading empty string makes + build text. A later row with the same three values
    		// replaces the earlier one in the map.
    		for (DeliveryPickUpDTO deliveryPickUpDTO : deliveryPickUpList)
    			deliveryPickUpHashMap.put("" + deliveryPickUpDTO.getSourceID() + "_" + deliveryPickUpDTO.getStopOriginalID() + "_" + deliveryPickUpDTO.getDeliverySchemeId(), deliveryPickUpDTO);
    	
    	} catch (Exception ex) {
    		RaLog.e(TAG, ex);
    	}
    	
    	return deliveryPickUpHashMap;
    
    }

	
	/**
	 * Checks whether the current stop has garment products to deliver
	 * or scanned garments that were not expected.
	 **/
	public boolean hasGarmentDeliveryProducts () {
		// The result is checked by Utils.isEmptyList at the end, including when the first query
		// threw and res is still null.
		List<String[]> res = null;
					
		try {								
			// Check-mode query (select 1) binds delivery type 1, transaction type 808 and the
			// current stop's original ID, in the order the text uses them.
			res = queryRaw(getGarmentDeliveryProductsQuery(true), String.valueOf(1), String.valueOf(808), String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()) ).getResults();		
			
			// if result is empty we check for scanned garments not expected at this stop
			if ( res.isEmpty() ) {
				// The unexpected-garment query takes its placeholders in a different order:
				// transaction type 808, stop ID for the scans, stop ID for the delivery rows,
				// delivery type 1.
				res = queryRaw(getUnexpectedGarmentDeliveryProductsQuery(true), String.valueOf(808), String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()), String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()), String.valueOf(1)).getResults();
			}
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		
		// True when either query returned at least one row.
		return !Utils.isEmptyList(res);
	}
	
    
    /**
     * Gathers garment lines for the current stop: first the expected deliveries with their scanned
     * counts, then scanned garments with no matching delivery row. A SQLException in the second
     * query still leaves the lines from the first.
     */
    public List<GarmentDeliveryProduct> getGarmentDeliveryProducts () {
    	// The HashSet merges entries that are equal under GarmentDeliveryProduct's equals and
    	// hashCode. Its iteration order, not the queries' order by, decides the order of the
    	// returned list.
    	HashSet<GarmentDeliveryProduct> deliveryProductHashSet = new HashSet<GarmentDeliveryProduct>();
    	
		try {
			populateGarmentList(deliveryProductHashSet, getGarmentDeliveryProductsQuery(false), true);
			populateGarmentList(deliveryProductHashSet, getUnexpectedGarmentDeliveryProductsQuery(false), false);
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}

		return new ArrayList<GarmentDeliveryProduct>(deliveryProductHashSet);
    }

	/**
	 * Runs one of the two full-column garment queries and adds one GarmentDeliveryProduct per row.
	 * delivery chooses between the expected-delivery placeholder order (type 1, type 808, stop)
	 * and the unexpected one (808, stop, stop, 1).
	 */
	private void populateGarmentList (Set<GarmentDeliveryProduct> set, String query, boolean delivery) throws SQLException {
    	GenericRawResults<String[]> productRequired = delivery ?
															queryRaw(query, 
                                                        			String.valueOf(1), 
                                                        			String.valueOf(808),
																	String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()))
															: 
															queryRaw(query, 
                                                        			String.valueOf(808),
																	String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()),
                                                        			String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()),
                                                        			String.valueOf(1));
    	
        for (String[] resultColumns : productRequired.getResults()) {
        	// Reset for each row. Only a non-empty stop ID column that differs from the current
        	// stop's original ID marks the line as belonging to another stop.
        	boolean stopMismatch = false;

            GarmentDeliveryProduct product = new GarmentDeliveryProduct();
            
            product.setProductID(Long.parseLong(resultColumns[0]));
            product.setSizeID(Long.parseLong(resultColumns[1]));
            product.setFinishingMethodID(Long.parseLong(resultColumns[2]));
            product.setGarmentName(resultColumns[3]);
            product.setGarmentSize(resultColumns[4]);
            product.setGarmentCode(resultColumns[5]);
            
            // Scanned is a distinct transaction count. To-be-delivered is the summed TODELIVERQTY
            // for expected lines and the literal 0 for unexpected ones. Both are parsed as int, so
            // a null value throws out of the loop.
            product.setScannedQuantity(Integer.parseInt(resultColumns[6]));
            product.setToBeDeliveredQuantity(Integer.parseInt(resultColumns[7]));

            
            // Column 8 is the delivery row's STOP_ID in both queries.
            final String stopOriginalID = resultColumns[8];
            if (stopOriginalID != null && !stopOriginalID.isEmpty()) {
                stopMismatch = !(Long.parseLong(stopOriginalID) == RouteAssistantApp.getCurrentStop().getOriginalID());
            }
            product.setBelongsToOtherStop(stopMismatch);
            set.add(product);
        }
	}

    /**
     * Builds SQL for scanned garments whose product, size and finishing method have no
     * delivery-pickup row of the given type at the stop. Scan transactions of the given type at
     * the stop are matched on STRING1 against a garment's IDCODE or SECONDARYIDCODE, then mapped
     * through wearer inventory. They are counted per product, size and finishing method with
     * count(distinct), so one scan reached through both codes or several inventory rows counts
     * once. check replaces the column list with a bare 1 for existence tests. Placeholders:
     * transaction type, stop, stop, delivery type.
     */
    private String getUnexpectedGarmentDeliveryProductsQuery(boolean check) {
		// Only rows with no matching delivery row survive the DPU.PRODUCT_ID is null filter, so
		// the STOP_ID column taken from DPU is null in every returned row.
		return new StringBuilder(
                "select ").append(check ?
                        "1\n"
                                :
                        "       P.ID,\n" +
                                "       S.ID,\n" +
                                "       FM.ID,\n" +
                                "       P.PRODUCTDESCRIPTION,\n" +
                                "       S.SIZEDESCRIPTION,\n" +
                                "       P.PRODUCTCODE,\n" +
                                "       A.SCANNED,\n" +
                                "       0                    TODELIVER,\n" +
                                "       A.STOP_ID            as STOP_ID\n").append(
                "  from (select X.PRODUCT_ID,\n" +
                        "               X.SIZE_ID,\n" +
                        "               X.FINMETHOD_ID,\n" +
                        "               count(distinct X.TX_ID) as SCANNED,\n" +
                        "               DPU.STOP_ID\n" +
                        "          from (select distinct T.ID                    as TX_ID,\n" +
                        "                                WI.PRODUCTDTOID         as PRODUCT_ID,\n" +
                        "                                WI.SIZEDTOID            as SIZE_ID,\n" +
                        "                                WI.FINISHINGMETHODDTOID as FINMETHOD_ID\n" +
                        "                  from (select TR.ID, TR.STRING1, TR.STOP_ID\n" +
                        "                          from TRANSACTIONDTO TR\n" +
                        "                         where TR.TYPE = ?\n" +
                        "                           and TR.STOP_ID = ?\n" +
                        "                           and TR.STRING1 is not null) T\n" +
                        "                  join (select GI.IDCODE as CODE, GI.WEARERINVENTORYID\n" +
                        "                         from GARMENTIDDTO GI\n" +
                        "                       union all\n" +
                        "                       select GI2.SECONDARYIDCODE as CODE,\n" +
                        "                              GI2.WEARERINVENTORYID\n" +
                        "                         from GARMENTIDDTO GI2) G\n" +
                        "                    on G.CODE = T.STRING1\n" +
                        "                  join WEARERINVENTORYDTO WI\n" +
                        "                    on WI.WEARERINVENTORYID = G.WEARERINVENTORYID) X\n" +
                        "          left join DELIVERYPICKUPDTO DPU\n" +
                        "            on DPU.STOP_ID = ?\n" +
                        "           and DPU.DELIVERPICKUPTYPE = ?\n" +
                        "           and DPU.PRODUCT_ID = X.PRODUCT_ID\n" +
                        "           and DPU.SIZE_ID = X.SIZE_ID\n" +
                        "           and DPU.FINMETHOD_ID = X.FINMETHOD_ID\n" +
                        "         where DPU.PRODUCT_ID is null\n" +
                        "         group by X.PRODUCT_ID, X.SIZE_ID, X.FINMETHOD_ID) A\n" +
                        "  join PRODUCTDTO P\n" +
                        "    on P.ID = A.PRODUCT_ID\n" +
                        "  join SIZEDTO S\n" +
                        "    on S.ID = A.SIZE_ID\n" +
                        "  join FINISHINGMETHODDTO FM\n" +
                        "    on FM.ID = A.FINMETHOD_ID\n" +
                        " order by P.PRODUCTDESCRIPTION, S.SIZEDESCRIPTION").toString();
	}

    /**
     * Builds SQL for the stop's delivery-pickup rows of the given type, limited to product, size
     * and finishing method combinations in the stop customer's wearer inventory, with TODELIVERQTY
     * summed per combination. Scans are counted in a subquery already grouped by that key plus
     * stop. Its left join therefore adds at most one row per delivery row and does not multiply
     * the sum, and COALESCE turns no scans into 0. In check mode the same joins and grouping run
     * but select only 1. Placeholders: delivery type, transaction type, stop original ID.
     */
    private String getGarmentDeliveryProductsQuery(boolean check) {
		return new StringBuilder("select ")
		.append(check ?
				    " 1\n"
				    :
				    "       P.ID,\n" +
				    "       S.ID,\n" +
				    "       FM.ID,\n" +
				    "       P.PRODUCTDESCRIPTION,\n" +
				    "       S.SIZEDESCRIPTION,\n" +
				    "       P.PRODUCTCODE,\n" +
				    "       COALESCE(SC.SCANNED, 0) as SCANNED,\n" +
				    "       sum(DPU.TODELIVERQTY) as TODELIVER,\n" +
				    "       DPU.STOP_ID\n") 
		  .append("  from STOPDTO STOP\n").append(
					"  join DELIVERYPICKUPDTO DPU\n" +
				    "    on DPU.STOP_ID = STOP.ORIGINAL_ID\n" +
				    "   and DPU.DELIVERPICKUPTYPE = ?\n" +
				    "  join PRODUCTDTO P\n" +
				    "    on P.ID = DPU.PRODUCT_ID\n" +
				    "  join SIZEDTO S\n" +
				    "    on S.ID = DPU.SIZE_ID\n" +
				    "  join FINISHINGMETHODDTO FM\n" +
				    "    on FM.ID = DPU.FINMETHOD_ID\n" +
				    "  left join (select WI.PRODUCTDTOID as PRODUCT_ID,\n" +
				    "                    WI.SIZEDTOID as SIZE_ID,\n" +
				    "                    WI.FINISHINGMETHODDTOID as FINMETHOD_ID,\n" +
				    "                    T.STOP_ID,\n" +
				    "                    count(distinct T.ID) as SCANNED\n" +
				    "               from TRANSACTIONDTO T\n" +
				    "               join (select GI.IDCODE as CODE, GI.WEARERINVENTORYID\n" +
				    "                      from GARMENTIDDTO GI\n" +
				    "                     where IDCODE is not null\n" +
				    "                    union all\n" +
				    "                    select GI2.SECONDARYIDCODE as CODE,\n" +
				    "                           GI2.WEARERINVENTORYID\n" +
				    "                      from GARMENTIDDTO GI2\n" +
				    "                     where GI2.SECONDARYIDCODE is not null) G\n" +
				    "                 on G.CODE = T.STRING1\n" +
				    "               join WEARERINVENTORYDTO WI\n" +
				    "                 on WI.WEARERINVENTORYID = G.WEARERINVENTORYID\n" +
				    "              where T.TYPE = ?\n" +
				    "              group by WI.PRODUCTDTOID,\n" +
				    "                       WI.SIZEDTOID,\n" +
				    "                       WI.FINISHINGMETHODDTOID,\n" +
				    "                       T.STOP_ID) SC\n" +
				    "    on SC.STOP_ID = DPU.STOP_ID\n" +
				    "   and SC.PRODUCT_ID = P.ID\n" +
				    "   and SC.SIZE_ID = S.ID\n" +
				    "   and SC.FINMETHOD_ID = FM.ID\n")                
			 	.append(" where STOP.ORIGINAL_ID = ?\n") 
			 	.append("   and exists (select 1\n" + 
			 			"          from WEARERINVENTORYDTO WI2\n" + 
			 			"         where WI2.CUSTOMERID = STOP.CUSTOMERID\n" + 
			 			"           and WI2.PRODUCTDTOID = P.ID\n" + 
			 			"           and WI2.SIZEDTOID = S.ID\n" + 
			 			"           and WI2.FINISHINGMETHODDTOID = FM.ID)\n") 
			 	.append(" group by P.ID,\n" + 
			 			"          S.ID,\n" + 
			 			"          FM.ID,\n" + 
			 			"          P.PRODUCTDESCRIPTION,\n" + 
			 			"          S.SIZEDESCRIPTION,\n" + 
			 			"          P.PRODUCTCODE,\n" + 
			 			"          DPU.STOP_ID").toString();
	}

	/**
	 * True when the stop has delivery rows (DELIVERPICKUPTYPE 1) with a positive TODELIVERQTY that
	 * meet three conditions. Their customer has ONSITEDELIVERYSCANALLOWED equal to 1. Their
	 * product, size and finishing method appear in that customer's wearer inventory. No type-808
	 * transaction references them by LONG1. A row also needs a matching customer product and a
	 * STOPDATADTO row for its stop. Failures return false.
	 */
	public boolean existProductsToBeScanned(long stopOriginalId) {
        boolean existProductsToBeScanned = false;
        
        try {

            // Placeholders: scan-allowed flag 1, stop ID, transaction type 808. Joined rows may
            // repeat, but only whether the count exceeds 0 matters.
            List<String[]> result = queryRaw("select count(*)\n" +
            					"  from DELIVERYPICKUPDTO  D,\n" +
            					"       CUSTOMERPRODUCTDTO CP,\n" +
            					"       STOPDTO            S,\n" +
            					"       STOPDATADTO        SD,\n" +
            					"       CUSTOMERDTO        C\n" +
            					" where CP.CUSTOMER_ID = S.CUSTOMERID\n" +
            					"   and C.ID = CP.CUSTOMER_ID\n" +
            					"   and CP.PRODUCTDTO_ID = D.PRODUCT_ID\n" +
            					"   and CP.SIZEDTO_ID = D.SIZE_ID\n" +
            					"   and CP.FINISHINGMETHODDTO_ID = D.FINMETHOD_ID\n" +
            					"   and S.ORIGINAL_ID = D.STOP_ID\n" +
            					"   and SD.STOPDTO_ID = S.ID\n" +
            					"   and C.ONSITEDELIVERYSCANALLOWED = ?\n" +
            					"   and D.STOP_ID = ?\n" +
            					"   and D.DELIVERPICKUPTYPE = 1\n" +
        				        "   and D.TODELIVERQTY > 0\n" +
            					"   and exists\n" + 
            					" (select 1\n" + 
            					"          from WEARERINVENTORYDTO WI\n" + 
            					"         where WI.CUSTOMERID = S.CUSTOMERID\n" + 
            					"           and WI.PRODUCTDTOID = CP.PRODUCTDTO_ID\n" + 
            					"           and WI.SIZEDTOID = CP.SIZEDTO_ID\n" + 
            					"           and WI.FINISHINGMETHODDTOID = CP.FINISHINGMETHODDTO_ID)\n" +
            					"   and not exists (select 1\n" + 
            					"          from TRANSACTIONDTO R\n" + 
            					"         where R.STOP_ID = D.STOP_ID\n" + 
            					"           and R.TYPE = ?\n" + 
            					"           and R.LONG1 = D.ID)",
            					String.valueOf(1),
            					String.valueOf(stopOriginalId), 
            					String.valueOf(808)).getResults();

            // count(*) always returns one row, so its value decides
            if (result != null && !result.isEmpty()) {
                String count = result.get(0)[0];
                if (count != null && Long.parseLong(count) > 0) {
                    existProductsToBeScanned = true;
                }
            }
			
    	} catch (Exception ex) {
    		RaLog.e(TAG, ex);
    	}
    	
    	return existProductsToBeScanned;
    
    }
    
	/**
	 * Finds the first delivery row (type 1) at the current stop whose product, size and finishing
	 * method equal those of the mat. Returns null when none matches or the query fails.
	 */
	public DeliveryPickUpDTO getDeliveryPickUpForMatForCurrentStopAndFinishingMethod(MatIDDTO matIdDTO){
		DeliveryPickUpDTO result = null;
		try {
			QueryBuilder<DeliveryPickUpDTO, Long> queryBuilder = queryBuilder();
			// Each eq adds one clause, and and(5) then joins the last five with AND, so that
			// number must change if a condition is added or removed.
			Where<DeliveryPickUpDTO, Long> where = queryBuilder.where();

			where.eq("product_id", matIdDTO.getProductDTO().getId());
			where.eq("size_id", matIdDTO.getSizeDTO().getId());
			where.eq("finMethod_id", matIdDTO.getFinishingMethodDTO().getID());
			where.eq("deliverPickUpType", 1);
			where.eq("stop_id", RouteAssistantApp.getCurrentStop().getOriginalID());
			where.and(5);

			result = queryBuilder.queryForFirst();
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}

		return result;
	}

    /**
     * Returns the first delivery-pickup row of the current stop with delivery type 1 and the mat's
     * product and size, ordered by type, source ID and scheme code; the finishing method is not
     * compared. With delivery true, a row is kept only when no type-400 transaction references it
     * or that transaction's LONG4 is below TODELIVERQTY. For example, 3 of 5 keeps the row and 5
     * of 5 skips it. Returns null when nothing matches or the query fails.
     */
    public DeliveryPickUpDTO getDeliveryPickUpForMatForCurrentStop(MatIDDTO matIdDTO, boolean delivery){	
    	DeliveryPickUpDTO dto = null;
    	GenericRawResults<String[]> rs = null;
						
		try {
		String query = "select distinct DP.ID,\n" +
				"                DP.PRODUCT_ID,\n" +
				"                DP.SIZE_ID,\n" +
				"                DP.FINMETHOD_ID,\n" +
				"                DP.DELIVERPICKUPTYPE,\n" +
				"                DP.CONSPOINT_ID,\n" +
				"                DP.DELIVERYNOTE_ID,\n" +
				"                DP.TODELIVERQTY,\n" +
				"                DP.STOP_ID,\n" +
				"                DP.TOPICKUPQTY,\n" +
				"                DP.TUBE,\n" +
				"                DP.SOURCEID,\n" +
				"                DP.DELIVERYSCHEMEID,\n" +
				"                DP.DELIVERYSCHEMECODE,\n" +
				"                T.LONG4\n" +
				"  from DELIVERYPICKUPDTO DP\n" +
				"  left outer join TRANSACTIONDTO T\n" +
				"    on (T.STOP_ID = DP.STOP_ID and T.TYPE = ? and T.LONG1 = DP.ID)\n" +
				" where DP.PRODUCT_ID = ?\n" +
				"   and DP.SIZE_ID = ?\n" +
				"   and DP.DELIVERPICKUPTYPE = ?\n" +
				"   and DP.STOP_ID = ?\n" +
				(!delivery ? "" :
						"   and (T.LONG4 is null or\n" +
								"       (T.LONG4 is not null and T.LONG4 < DP.TODELIVERQTY))\n") +
				" order by DP.DELIVERPICKUPTYPE, DP.SOURCEID, DP.DELIVERYSCHEMECODE\n";
		// Binds transaction type 400, product ID, size ID, delivery type 1 and stop ID in
		// placeholder order; the delivery filter adds no placeholder.
		rs = queryRaw(query,
				String.valueOf(400),
				String.valueOf(matIdDTO.getProductDTO().getId()),
				String.valueOf(matIdDTO.getSizeDTO().getId()),
				String.valueOf(1),
				String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()) );

			if (rs != null) {
				java.util.List<String[]> list = rs.getResults();

				// Columns map in select order. Referenced product, size, finishing method,
				// consumption point and delivery note are wrapped in DTOs built from their ID
				// alone.
				for (String[] resultColumns: list) {
					dto = new DeliveryPickUpDTO();
					dto.setId(Long.parseLong(resultColumns[ 0]));
					dto.setProduct(new ProductDTO(Long.parseLong(resultColumns[ 1])));
					dto.setSize(new SizeDTO(Long.parseLong(resultColumns[ 2])));
					dto.setFinMethod(new FinishingMethodDTO(Long.parseLong(resultColumns[ 3])));
					dto.setDeliverPickUpType(Integer.parseInt(resultColumns[ 4]));
					dto.setConsPointId(new ConsumptionPointDTO(Long.parseLong(resultColumns[ 5])));
					dto.setDeliveryNote(new DeliveryNoteDTO(Long.parseLong(resultColumns[ 6])));
					dto.setToDeliverQty (resultColumns[ 7]);
					dto.setStopOriginalID(Long.parseLong(resultColumns[ 8]));
					dto.setToPickUpQty (resultColumns[ 9]);
					dto.setTube (resultColumns[10]);
					dto.setSourceID(Integer.parseInt(resultColumns[11]));
					dto.setDeliverySchemeId(Long.parseLong(resultColumns[12]));
					dto.setDeliverySchemeCode(resultColumns[13]);
					dto.setMobileDeviceData(RouteAssistantApp.getMobileDeviceData());
					// Only the first row is used, so the order by decides which one is returned.
					break;
				}
			}

		} catch (Exception e) {
			RaLog.e(TAG, e);
			}
		
		return dto;
		}
	
	/**
	 * Per-consumption-point version of getProductsDeliverStopDetails. It uses the same two-part
	 * union, grouped by product, size and consumption point, and returns the consumption point's
	 * ID, number and description. Results are ordered by consumption point number, product code
	 * and size. The first half keeps only the customer-product group whose latest DATEACTIVE is
	 * the newest for its product, size, finishing method and customer. The second half covers
	 * products with no customer-product row, taken from consumption points of the stop's customer.
	 */
	public List<ProductQuantitiesPerConsumptionPoint> getProductsDeliverByConsumptionPoint(long stopOriginalId, int productType) {
		
		List<ProductQuantitiesPerConsumptionPoint> productsList = new ArrayList<ProductQuantitiesPerConsumptionPoint>();
		
		RouteDTO activeRoute = RouteAssistantApp.getCurrentRoute();
		
		try {

			String queryGetProductsDeliverByConsumptionPoint = 
					"select S.SIZEDESCRIPTION,\n" +
					"       (case\n" + 
					"         when IFNULL(CP.CUSTOMDESCRIPTION, '') = '' then\n" + 
					"          P.PRODUCTDESCRIPTION\n" + 
					"         else\n" + 
					"          CP.CUSTOMDESCRIPTION\n" + 
					"       end) PRODUCTDESCRIPTION,\n" + 
					"       (case\n" + 
					"         when IFNULL(CP.CUSTOMCODE, '') = '' then\n" + 
					"          P.PRODUCTCODE\n" + 
					"         else\n" + 
					"          CP.CUSTOMCODE\n" + 
					"       end) PRODUCTCODE,\n" + 
					"       sum(DP.TODELIVERQTY),\n" + 
					"       sum(DP.TOPICKUPQTY),\n" +
					"       CPP.ID,\n" + 
					"       CPP.CONSPOINTNR,\n" +
					"       CPP.CONSPOINTDESCRIPTION\n" + 
					"  from PRODUCTDTO P\n" + 
					"  join DELIVERYPICKUPDTO DP\n" + 
					"    on P.ID = DP.PRODUCT_ID\n" + 
					"  join SIZEDTO S\n" + 
					"    on S.ID = DP.SIZE_ID\n" + 
					"  join STOPDTO ST\n" + 
					"    on ST.ORIGINAL_ID = DP.STOP_ID\n" + 
					"  join CONSUMPTIONPOINTDTO CPP\n" +
					"    on CPP.ID = DP.CONSPOINT_ID\n" +
					"  left outer join CUSTOMERPRODUCTDTO CP\n" + 
					"    on (CP.PRODUCTDTO_ID = DP.PRODUCT_ID and CP.SIZEDTO_ID = DP.SIZE_ID and\n" + 
					"       CP.FINISHINGMETHODDTO_ID = DP.FINMETHOD_ID and\n" + 
					"       CP.CUSTOMER_ID = ST.CUSTOMERID)\n" + 
					" where DP.STOP_ID = ?\n" + 
					"   and (CP.DATEINACTIVE is null or CP.DATEINACTIVE >= ?)\n" +
                    ((productType <= 0) ? "" : "    and P.TYPEOFMERCHANDISE = ?\n") +
					" group by CP.PRODUCTDTO_ID, CP.SIZEDTO_ID, CPP.ID\n" +
					"having max(CP.DATEACTIVE) = (select max(CP2.DATEACTIVE)\n" + 
					"                               from CUSTOMERPRODUCTDTO CP2\n" + 
					"                              where CP2.PRODUCTDTO_ID = CP.PRODUCTDTO_ID\n" + 
					"                                and CP2.SIZEDTO_ID = CP.SIZEDTO_ID\n" + 
					"                                and CP2.FINISHINGMETHODDTO_ID =\n" + 
					"                                    CP.FINISHINGMETHODDTO_ID\n" + 
					"                                and CP2.CUSTOMER_ID = ST.CUSTOMERID)\n" + 
					"       and (sum(DP.TODELIVERQTY) > 0 or sum(DP.TOPICKUPQTY) > 0)\n" + 
					"union\n" + 
					"select S.SIZEDESCRIPTION,\n" + 
					"       P.PRODUCTDESCRIPTION,\n" + 
					"       P.PRODUCTCODE,\n" + 
					"       sum(DP.TODELIVERQTY),\n" + 
					"       sum(DP.TOPICKUPQTY),\n" +
					"       CPP.ID,\n" + 
					"       CPP.CONSPOINTNR,\n" +
					"       CPP.CONSPOINTDESCRIPTION\n" + 
					"  from PRODUCTDTO P\n" + 
					"  join DELIVERYPICKUPDTO DP\n" + 
					"    on P.ID = DP.PRODUCT_ID\n" + 
					"  join SIZEDTO S\n" + 
					"    on S.ID = DP.SIZE_ID\n" + 
					"  join STOPDTO ST\n" + 
					"    on ST.ORIGINAL_ID = DP.STOP_ID\n" +
					"  join CONSUMPTIONPOINTDTO CPP\n" +
					"    on CPP.ID = DP.CONSPOINT_ID\n" +
					"  left outer join CUSTOMERPRODUCTDTO CPR\n" + 
					"    on (CPR.PRODUCTDTO_ID = DP.PRODUCT_ID and CPR.SIZEDTO_ID = DP.SIZE_ID and\n" + 
					"       CPR.FINISHINGMETHODDTO_ID = DP.FINMETHOD_ID and\n" + 
					"       CPR.CUSTOMER_ID = ST.CUSTOMERID)\n" + 
					" where ST.CUSTOMERID = CPP.CUSTOMERID\n" +
					"   and CPR.ID is null\n" + 
					"   and DP.STOP_ID = ?\n" + 
					"   and (CPR.DATEINACTIVE is null or CPR.DATEINACTIVE >= ?)\n" +
                    ((productType <= 0) ? "" : "    and P.TYPEOFMERCHANDISE = ?\n") +
					" group by DP.PRODUCT_ID, DP.SIZE_ID, CPP.ID\n" +
					" having sum(DP.TODELIVERQTY) > 0 or sum(DP.TOPICKUPQTY) > 0\n" + 
					" order by CPP.CONSPOINTNR, PRODUCTCODE, S.SIZEDESCRIPTION\n";
			
			// A productType above 0 adds the merchandise filter to both halves, so each half binds
			// stop, driving date and type; otherwise each half binds only stop and date.
			GenericRawResults<String[]> result =
                (productType > 0 ? 
                    queryRaw(
                        queryGetProductsDeliverByConsumptionPoint,
								String.valueOf(stopOriginalId),
                        String.valueOf(activeRoute.getDrivingDate()),
                        String.valueOf(productType),
								String.valueOf(stopOriginalId),
                        String.valueOf(activeRoute.getDrivingDate()),
                        String.valueOf(productType))
                :
                    queryRaw(
                        queryGetProductsDeliverByConsumptionPoint,
								String.valueOf(stopOriginalId),
                        String.valueOf(activeRoute.getDrivingDate()),
						String.valueOf(stopOriginalId),
                        String.valueOf(activeRoute.getDrivingDate())));

			// Fill the list
			for (String[] resultColumns : result.getResults()) {
				
				ProductQuantitiesPerConsumptionPoint product = new ProductQuantitiesPerConsumptionPoint();
				product.setProductSize(resultColumns[0]);
				product.setProductDesc(resultColumns[1]);
				product.setProductCode(resultColumns[2]);
				// Quantities and consumption point fields are kept as raw strings, so nothing is
				// parsed and a null passes through unchanged.
				product.setToDeliverQty(resultColumns[3]);
				product.setToPickUpQty(resultColumns[4]);
				product.setConsPointID(resultColumns[5]);
				product.setConsPointNumber(resultColumns[6]);
				product.setConsPointDescription(resultColumns[7]);
				
				productsList.add(product);
				
			} // for
		
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}

		return productsList;

	}

}
