/*
 * Looks up delivery frequencies offered for contract products, each stored as an
 * RSContractProdDelFDTO row tied to a contract product, and filters them against a customer's
 * minimum delivery frequency. Every query is raw SQL built in a StringBuilder, and its positional
 * placeholders are bound in order by the string arguments passed to queryRaw. Rows come back
 * through getRawRowMapper(). Two methods also read the current contract product or current
 * customer from RouteAssistantApp, so those must be set first. Errors are logged through RaLog,
 * after which two methods return null and one returns an empty list.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.RSContractProdDelFDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RSContractProdDelFDBManager extends RaBaseDaoImpl<RSContractProdDelFDTO, Long>
{

   public RSContractProdDelFDBManager(Class<RSContractProdDelFDTO> dataClass) throws SQLException
   {
      super(dataClass);
   }

   public RSContractProdDelFDBManager(ConnectionSource connectionSource, Class<RSContractProdDelFDTO> dataClass) throws SQLException
   {
      super(connectionSource, dataClass);
   }

   /**
    * This is to get the delivery frequencies of the current contract product.
    * 
    * @param customer
    *           The customer for which the delvery frequency is being requested
    * @return List of delivery frequencies which are greater than the
    *         customer's
    *         minimum delivery frequency and a maximum of 8 records for a
    *         contract product
    */
   public List<RSContractProdDelFDTO> getContractProductDelFreqs(CustomerDTO customer)
   {
      // Stays null if the query throws.
      List<RSContractProdDelFDTO> conProDelFreqs = null;
      try
      {

         StringBuilder sb = new StringBuilder();
         sb.append("select *").append("\n");
         sb.append("  from RSCONTRACTPRODDELFDTO RSC").append("\n");
         sb.append(" where RSC.CONTRACTPROD_ID = ?").append("\n");
         // The minimum is read from the customer table in the subselect, but from the passed
         // customer object for the divisibility test below. With a minimum of 2 and offered
         // frequencies 1, 2, 3, 4 and 6, the query keeps 2, 4 and 6.
         sb.append("   and RSC.DELIVERYFREQUENCY >=").append("\n");
         sb.append("       (select C.MINDELIVERYFREQUENCY from CUSTOMERDTO C where C.ID = ?)").append("\n");
         sb.append("   and RSC.DELIVERYFREQUENCY % ? = 0").append("\n");
         // The row limit is also a bound parameter and receives 8.
         sb.append(" order by RSC.DELIVERYFREQUENCY asc limit ?");

         GenericRawResults<RSContractProdDelFDTO> result = queryRaw(sb.toString(), getRawRowMapper(),
               String.valueOf(RouteAssistantApp.getCurrentContractProductId()),
               String.valueOf(customer.getId()),
               String.valueOf(customer.getMinDeliveryFrequency()), String.valueOf(8));

         conProDelFreqs = result.getResults();

      }
      catch (Exception e)
      {
         RaLog.e(RSContractProdDBManager.class.getName(), e.getMessage(), e);
      }
      return conProDelFreqs;
   }

   /**
    * A positive cpId selects by customer product id through the outer join. Otherwise rscpId
    * selects by contract product id. The same choice is made in three places and must stay in
    * step: the main where clause, the second subquery and the argument list.
    */
   public List<RSContractProdDelFDTO> getRemainedContractProductDelFreqs(long cpId, long rscpId, CustomerDTO customer)
   {
      List<RSContractProdDelFDTO> cpDelFs = null;
      try
      {
         StringBuilder sb = new StringBuilder();
         // Distinct is needed because the outer join can match several customer products with the
         // same product, size and finishing method, which would repeat each frequency row.
         sb.append("select distinct CPD.*").append("\n");
         sb.append("  from RSCONTRACTPRODDTO RCP").append("\n");
         sb.append("  left outer join CUSTOMERPRODUCTDTO CP").append("\n");
         sb.append("    on RCP.PRODUCT_ID = CP.PRODUCTDTO_ID").append("\n");
         sb.append("   and RCP.SIZEDEFINITION_ID = CP.SIZEDTO_ID").append("\n");
         sb.append("   and RCP.FINISHINGMETHOD_ID = CP.FINISHINGMETHODDTO_ID").append("\n");
         sb.append("  join RSCONTRACTPRODDELFDTO CPD").append("\n");
         sb.append("    on RCP.ID = CPD.CONTRACTPROD_ID").append("\n");
         // When the contract product has no completed-frequency row for this frequency, the
         // RSCPCDF columns are null. The final exists test relies on that.
         sb.append("  left outer join RSCONTRACTPRODCOMPLDELFREQDTO RSCPCDF").append("\n");
         sb.append("    on (CPD.CONTRACTPROD_ID = RSCPCDF.CONTRACTPROD_ID and").append("\n");
         sb.append("       CPD.DELIVERYFREQUENCY = RSCPCDF.DELIVERYFREQUENCY)").append("\n");
         // For example, cpId 15 gives "CP.ID = ?" bound to 15. A cpId of 0 with an rscpId of 7
         // gives "RCP.ID = ?" bound to 7.
         sb.append("   where ").append((cpId > 0L) ? "CP.ID = ?\n" : "RCP.ID = ?\n");
         // Removes frequencies already recorded in this customer's transactions for a matching
         // product. A transaction matches when its LONG3 equals the frequency and its type equals
         // the value passed as the third argument.
         sb.append("   and CPD.ID not in").append("\n");
         sb.append("       (select CPD2.ID").append("\n");
         sb.append("          from TRANSACTIONDTO        T,").append("\n");
         sb.append("               CUSTOMERPRODUCTDTO    CP2,").append("\n");
         sb.append("               RSCONTRACTPRODDTO     RCP2,").append("\n");
         sb.append("               RSCONTRACTPRODDELFDTO CPD2").append("\n");
         sb.append("         where T.CUSTOMERPRODUCT_ID = CP2.ID").append("\n");
         sb.append("           and T.CUSTOMERID = ?").append("\n");
         sb.append("           and RCP2.PRODUCT_ID = CP2.PRODUCTDTO_ID").append("\n");
         sb.append("           and RCP2.SIZEDEFINITION_ID = CP2.SIZEDTO_ID").append("\n");
         sb.append("           and RCP2.FINISHINGMETHOD_ID = CP2.FINISHINGMETHODDTO_ID").append("\n");
         sb.append("           and RCP2.ID = CPD2.CONTRACTPROD_ID").append("\n");
         sb.append("           and CPD2.DELIVERYFREQUENCY = T.LONG3").append("\n");
         sb.append("           and T.TYPE = ?)").append("\n");
         // Removes frequencies the customer product already has in CUSTOMERPRODDELFDTO, counting
         // only those at or above the customer's minimum, for the same customer product or
         // contract product as the main filter.
         sb.append("   and CPD.DELIVERYFREQUENCY not in").append("\n");
         sb.append("       (select CPD3.DELIVERYFREQUENCY").append("\n");
         sb.append("          from RSCONTRACTPRODDTO RCP3").append("\n");
         sb.append("          left outer join CUSTOMERPRODUCTDTO CP3").append("\n");
         sb.append("            on (RCP3.PRODUCT_ID = CP3.PRODUCTDTO_ID and").append("\n");
         sb.append("               RCP3.SIZEDEFINITION_ID = CP3.SIZEDTO_ID and").append("\n");
         sb.append("               RCP3.FINISHINGMETHOD_ID = CP3.FINISHINGMETHODDTO_ID)").append("\n");
         sb.append("          left outer join CUSTOMERPRODUCTDTO CP4").append("\n");
         sb.append("            on (CP4.PRODUCTDTO_ID = CP3.PRODUCTDTO_ID and").append("\n");
         sb.append("               CP4.SIZEDTO_ID = CP3.SIZEDTO_ID and").append("\n");
         sb.append("               CP4.FINISHINGMETHODDTO_ID = CP3.FINISHINGMETHODDTO_ID)").append("\n");
         sb.append("          join CUSTOMERPRODDELFDTO CPD3").append("\n");
         sb.append("            on CP3.ID = CPD3.CUSTOMERPRODUCT_ID").append("\n");
         sb.append("           and CPD3.DELIVERYFREQUENCY >=").append("\n");
         sb.append("               (select C.MINDELIVERYFREQUENCY").append("\n");
         sb.append("                  from CUSTOMERDTO C").append("\n");
         sb.append("                 where C.ID = CP3.CUSTOMER_ID)").append("\n");
         sb.append("         where CP3.CUSTOMER_ID = ?").append("\n");
         // The closing parenthesis that ends the "not in" subquery is appended here, after the
         // selector line.
         sb.append("           and ").append((cpId > 0L) ? "CP4.ID = ?\n" : "RCP3.ID = ?\n").append(")");
         sb.append("   and CPD.DELIVERYFREQUENCY % ? = 0").append("\n");
         // If the contract product has any completed-frequency rows, only frequencies listed there
         // pass. If it has none, every frequency that survived the earlier filters passes.
         sb.append("   and ((exists (select 1").append("\n");
         sb.append("                   from RSCONTRACTPRODCOMPLDELFREQDTO RSCPCDF2").append("\n");
         sb.append("                  where RSCPCDF2.CONTRACTPROD_ID = CPD.CONTRACTPROD_ID) and").append("\n");
         sb.append("        RSCPCDF.CONTRACTPROD_ID is not null) or not exists").append("\n");
         sb.append("        (select 1").append("\n");
         sb.append("           from RSCONTRACTPRODCOMPLDELFREQDTO RSCPCDF3").append("\n");
         sb.append("          where RSCPCDF3.CONTRACTPROD_ID = CPD.CONTRACTPROD_ID))").append("\n");
         sb.append(" order by CPD.DELIVERYFREQUENCY asc").append("\n");
         sb.append(" limit ?");

         // Seven arguments in placeholder order: the selected id, customer id, transaction type,
         // customer id, the selected id again, the minimum frequency for the modulo test, and the
         // limit of 8.
         GenericRawResults<RSContractProdDelFDTO> result = queryRaw(sb.toString(), getRawRowMapper(), String.valueOf((cpId > 0L) ? cpId : rscpId), String.valueOf(customer.getId()), String.valueOf(500),
               String.valueOf(customer.getId()), String.valueOf((cpId > 0L) ? cpId : rscpId), String.valueOf(customer.getMinDeliveryFrequency()), String.valueOf(8));
         cpDelFs = result.getResults();
      }
      catch (Exception e)
      {
         RaLog.e(RSContractProdDBManager.class.getName(), e.getMessage(), e);
      }
      return cpDelFs;
   }

   /**
    * gets the Contract product remaining delivery frequencies for a customer product
    * 
    * @param cp
    *           customer product object
    * @param flag
    *           flag to determine whether the customer is route service customer
    * @return list of remaining delivery frequencies
    */
   public List<RSContractProdDelFDTO> getRemainingContractProdDelF(CustomerProductDTO cp, boolean flag)
   {
      // Stays empty if anything in the try throws, including a customer product missing its
      // product, size or finishing method.
      List<RSContractProdDelFDTO> conProdDelFList = new ArrayList<RSContractProdDelFDTO>();
      try
      {
         StringBuilder sb = new StringBuilder();
         // Matches the customer product's product, size and finishing method against contract
         // products. It keeps delivery frequencies at or above the current customer's minimum that
         // the customer product does not already have, limited to contracts linked to the current
         // customer.
         sb.append("select RSCPDF.*").append("\n");
         sb.append("  from RSCONTRACTPRODDELFDTO RSCPDF, RSCONTRACTPRODDTO RSCP");
         sb.append("\n");
         sb.append(" where RSCPDF.CONTRACTPROD_ID = RSCP.ID").append("\n");
         sb.append("   and RSCP.PRODUCT_ID = ?").append("\n");
         sb.append("   and RSCP.SIZEDEFINITION_ID = ?").append("\n");
         sb.append("   and RSCP.FINISHINGMETHOD_ID = ?").append("\n");
         sb.append("   and RSCPDF.DELIVERYFREQUENCY >=").append("\n");
         sb.append("       (select C.MINDELIVERYFREQUENCY from CUSTOMERDTO C where C.ID = ?)").append("\n");
         sb.append("   and RSCPDF.DELIVERYFREQUENCY not in").append("\n");
         sb.append("       (select D. DELIVERYFREQUENCY").append("\n");
         sb.append("          from CUSTOMERPRODDELFDTO D").append("\n");
         sb.append("         where D.CUSTOMERPRODUCT_ID = ?)").append("\n");
         sb.append("   and RSCP.CONTRACT_ID in").append("\n");
         sb.append("       (select distinct RSC.ID").append("\n");
         sb.append("          from RSCPERCUSTOMERDTO RS, RSCONTRACTDTO RSC").append("\n");
         sb.append("         where RS.CUSTOMER_ID = ?").append("\n");
         sb.append("           and RS.CONTRACT_ID = RSC.ID").append("\n");
         // Bound to 1 with flag true, to 0 with flag false.
         sb.append("           and RSC.ROUTESERVICECONTRACT = ?)").append("\n");
         sb.append("\n");
         sb.append(" order by RSCPDF.DELIVERYFREQUENCY asc").append("\n");
         GenericRawResults<RSContractProdDelFDTO> result = null;
         // The two branches differ only in the last argument, which sets the route service
         // contract filter.
         if (flag)
         {
            // The minimum frequency and the contract link both use the current customer id from
            // RouteAssistantApp, not the customer stored on cp.
            result = queryRaw(sb.toString(), getRawRowMapper(), String.valueOf(cp.getProductDTO().getId()),
                  String.valueOf(cp.getSizeDTO().getId()),
                  String.valueOf(cp.getFinMethodDTO().getID()),
                  String.valueOf(RouteAssistantApp.getCurrentCustomerID()), String.valueOf(cp.getId()),
                  String.valueOf(RouteAssistantApp.getCurrentCustomerID()),
                  String.valueOf(1));
         }
         else
         {
            result = queryRaw(sb.toString(), getRawRowMapper(), String.valueOf(cp.getProductDTO().getId()),
                  String.valueOf(cp.getSizeDTO().getId()),
                  String.valueOf(cp.getFinMethodDTO().getID()),
                  String.valueOf(RouteAssistantApp.getCurrentCustomerID()), String.valueOf(cp.getId()),
                  String.valueOf(RouteAssistantApp.getCurrentCustomerID()),
                  String.valueOf(0));
         }
         conProdDelFList = result.getResults();

      }
      catch (Exception e)
      {
         RaLog.e(RSContractProdDelFDBManager.class.getName(), e.getMessage(), e);
      }
      return conProdDelFList;
   }
}
