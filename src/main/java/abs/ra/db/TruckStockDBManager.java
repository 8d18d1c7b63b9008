package abs.ra.db;

import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.TruckStockDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for the stock on the truck; the base class's calls serve its callers.
 */
public class TruckStockDBManager extends RaBaseDaoImpl<TruckStockDTO, Long> {

	public TruckStockDBManager(Class<TruckStockDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public TruckStockDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, TruckStockDTO.class);
	}
}
