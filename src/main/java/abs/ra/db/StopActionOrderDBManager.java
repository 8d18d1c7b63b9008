package abs.ra.db;

import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StopActionOrderDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for the order of the actions at a stop; the base class's calls serve its callers.
 */
public class StopActionOrderDBManager extends RaBaseDaoImpl<StopActionOrderDTO, Long> {

	public StopActionOrderDBManager(Class<StopActionOrderDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public StopActionOrderDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, StopActionOrderDTO.class);
	}
}
