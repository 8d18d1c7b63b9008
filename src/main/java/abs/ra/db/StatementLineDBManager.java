/*
 * Fetches the lines of one statement, sorted by id ascending, into a new list. Errors are logged,
 * and the method still returns a list, so callers never receive null.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StatementLineDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StatementLineDBManager extends RaBaseDaoImpl<StatementLineDTO, Long> {

	private static final String TAG = StatementLineDBManager.class.getName();

	/**
	 * Constructor with class input 
	 */
	public StatementLineDBManager(Class<StatementLineDTO> dataClass) throws SQLException{
		super(dataClass);
	}
	
	/**
	 * Constructor with connection source input 
	 */	
 	public StatementLineDBManager(ConnectionSource connectionSource,Class<StatementLineDTO> dataClass) throws SQLException{
 		super(connectionSource,dataClass);
 	}
 	
 	public List<StatementLineDTO> getStatementLineList(long statementId){
 		// The list is created before the try so that an empty list, not null, is returned when the
 		// query throws or finds nothing.
 		List<StatementLineDTO> stmLineDTOList =  new ArrayList<StatementLineDTO>();
 		
 		QueryBuilder<StatementLineDTO, Long> statementLineQb;
		try {
			statementLineQb = this.queryBuilder();
			Where<StatementLineDTO, Long> statementLineWhere = statementLineQb.where();
			
			statementLineWhere.eq("statement_id", statementId);
			// Sorting by id gives callers a fixed order; without it the database may return the
			// lines in any order.
			statementLineQb.orderBy("id", true);
			
			stmLineDTOList.addAll(statementLineQb.query());
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
 		
 		return stmLineDTOList;
 	}
}
