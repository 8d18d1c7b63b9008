package abs.ra.db;

import abs.ra.dao.CustomerSBCHistoryDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for the customers' smart-barcode prefixes; the base class's calls serve its callers.
 */
public class CustomerSBCHistoryDBManager extends RaBaseDaoImpl<CustomerSBCHistoryDTO, Long> {

	public CustomerSBCHistoryDBManager(Class<CustomerSBCHistoryDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public CustomerSBCHistoryDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, CustomerSBCHistoryDTO.class);
	}
}
