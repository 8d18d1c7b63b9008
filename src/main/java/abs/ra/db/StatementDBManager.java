/*
 * Looks up the statement row for the customer held in RouteAssistantApp, using ORMLite queries
 * from the base DAO. existsStatementForCustomer reuses that lookup, so a logged query failure and
 * a missing row both read as no statement.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StatementDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class StatementDBManager extends RaBaseDaoImpl<StatementDTO, Long> {

	/**
	 * Constructor with class input 
	 */
	public StatementDBManager(Class<StatementDTO> dataClass) throws SQLException{
		super(dataClass);
	}
	
	/**
	 * Constructor with connection source input 
	 */	
 	public StatementDBManager(ConnectionSource connectionSource,Class<StatementDTO> dataClass) throws SQLException{
 		super(connectionSource,dataClass);
 	}

 	public StatementDTO getStatementForCurrentCustomer(){
 		StatementDTO result = null;
 		try{
 			QueryBuilder<StatementDTO, Long> statementQb = this.queryBuilder();
			Where<StatementDTO, Long> statementWhere = statementQb.where();
			
			statementWhere.eq("customer_id", RouteAssistantApp.getCurrentCustomerID());
			
			// queryForFirst returns a single row even if several statements share this customer,
			// and null when none match.
			result = statementQb.queryForFirst();
 		} catch(Exception e){
 			RaLog.e(StatementDBManager.class.getName(), e.getMessage(), e);
 		}
 		
 		return result;
 	}
 	
 	public boolean existsStatementForCustomer(){
 		StatementDTO statement = getStatementForCurrentCustomer();
 		// A null statement here can come from an empty result or from an exception that was caught
 		// and logged.
 		return statement != null;
 	}
}
