package abs.ra.db;

import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.TruckDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for trucks; the base class's calls serve its callers.
 */
public class TruckDBManager extends RaBaseDaoImpl<TruckDTO, Long> {

	public TruckDBManager(Class<TruckDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public TruckDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, TruckDTO.class);
	}
}
