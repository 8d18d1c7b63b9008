/*
 * Checks whether an ID code falls inside one of the ranges configured for a package type.
 * getAllConfigurationsByPackType loads the ranges. isPrimaryIDInRangeForPackType filters them by
 * code length and asks doesMatchConfiguration, which applies the comparison chosen by each
 * configuration's ID code format.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.UniqueIdConfigurationDTO;
import abs.ra.util.Utils;

import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UniqueIdConfigurationDBManager extends RaBaseDaoImpl<UniqueIdConfigurationDTO, Long> {

    private static final String TAG = UniqueIdConfigurationDBManager.class.getName();

    public UniqueIdConfigurationDBManager(Class<UniqueIdConfigurationDTO> dtoClass) throws SQLException {
        super(dtoClass);
    }

    public UniqueIdConfigurationDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UniqueIdConfigurationDTO.class);
    }

    public List<UniqueIdConfigurationDTO> getAllConfigurationsByPackType(int packageType) {
        List<UniqueIdConfigurationDTO> configurationDTOList = new ArrayList<>();

        try {
            Where<UniqueIdConfigurationDTO, Long> where = queryBuilder().where().eq("packageType", packageType);
            configurationDTOList = where.query();
        } catch (Exception e) {
            // A query failure is logged and yields an empty list, which makes the range check
            // below return false.
            RaLog.e(TAG, e);
        }

        return configurationDTOList;
    }

    public boolean isPrimaryIDInRangeForPackType(String idCode, int packType) {
        List<UniqueIdConfigurationDTO> configurationDTOList = getAllConfigurationsByPackType(packType);

        // Stops at the first configuration that both has the trimmed code's length and matches.
        // doesMatchConfiguration receives the untrimmed code and checks its length again. With no
        // configurations the answer is false.
        for (UniqueIdConfigurationDTO dto : configurationDTOList)
            if (dto.getLength() == idCode.trim().length())
                if (doesMatchConfiguration(dto, idCode))
                    return true;

        return false;
    }

    public boolean doesMatchConfiguration(UniqueIdConfigurationDTO configDTO, String idCode) {
        if (configDTO == null || idCode == null)
            return false;

        boolean match = false;

        // Formats other than 1 to 4 leave match false. Formats 1, 3 and 4 compare the code with
        // the bounds as strings, which orders like numbers only for strings of equal length: with
        // bounds "1000" and "1999", code "1500" matches. Format 1 also requires digits only.
        switch (configDTO.getIdcodeformat()) {
            case 1:

                if ((configDTO.getLength() == idCode.length())
                        && (configDTO.getMinRange().compareTo(idCode) <= 0)
                        && (configDTO.getMaxRange().compareTo(idCode) >= 0)
                        && (Utils.containsJustDigits(idCode)))
                    match = true;
                else
                    match = false;

                break;

            case 2:

                match = false;

                // Format 2 reads the code and both bounds as base-16 numbers: bounds "0000" and
                // "0FFF" give 0 and 4095, and code "00FF" gives 255, which lies between them.
                if (Utils.isHexaNumeric(idCode)) {
                    if (configDTO.getLength() == idCode.length())
                        try {
                            long minRange = Long.valueOf(configDTO.getMinRange(), 16);
                            long maxRange = Long.valueOf(configDTO.getMaxRange(), 16);
                            long idCodeAsLong = Long.valueOf(idCode, 16);

                            if ((minRange <= idCodeAsLong) && (idCodeAsLong <= maxRange))
                                match = true;
                        } catch (NumberFormatException nfe) {
                            // values too large for a long: fall back to a string comparison
                            try {
                                // This string comparison goes by character codes, so lowercase and
                                // uppercase hex digits order differently.
                                if ((configDTO.getLength() == idCode.length())
                                        && (configDTO.getMinRange().compareTo(idCode) <= 0)
                                        && (configDTO.getMaxRange().compareTo(idCode) >= 0))
                                    match = true;
                            } catch (Exception ee) {
                                RaLog.e("", ee);
                            }
                        } catch (Exception e) {
                            RaLog.e("", e);
                        }
                }

                break;

            case 3:

                if ((configDTO.getLength() == idCode.length())
                        && (configDTO.getMinRange().compareTo(idCode) <= 0)
                        && (configDTO.getMaxRange().compareTo(idCode) >= 0))
                    match = true;
                else
                    match = false;

                break;

            case 4:

                if ((configDTO.getLength() == idCode.length())
                        && (configDTO.getMinRange().compareTo(idCode) <= 0)
                        && (configDTO.getMaxRange().compareTo(idCode) >= 0))
                    match = true;
                else
                    match = false;

                break;
        }

        return match;
    }

}
