/*
 * Keeps clocked times in an encrypted greenDAO database named "time-db" and shares one instance of
 * it across the app. The first getInstance call opens the database. openDatabase either makes a
 * random password, stores it through CredentialsManager and opens with it, or reads the stored
 * password back, so later starts use the same password. The constructor builds one DAO session,
 * and every query and write below goes through that single ClockedTimeDao.
 */
package de.meldalio.it.zeit.persistence;

import android.content.Context;

import de.meldalio.it.core.helpers.CredentialsManager;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.models.ClockedTimeDao;
import de.meldalio.it.zeit.models.DaoMaster;
import de.meldalio.it.zeit.models.DaoSession;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class ClockedTimeLocalRepository {
    /**
     * Name under which CredentialsManager keeps the database password; changing it makes
     * openDatabase see no credentials and generate a new password for the existing "time-db" file.
     */
    private static final String DB_PASSWORD_KEY = "zeitapp";
    private final ClockedTimeDao clockedTimeDao;
    private static ClockedTimeLocalRepository instance;

    private ClockedTimeLocalRepository(Context context) {
        Database db = openDatabase(context);

        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        clockedTimeDao = daoSession.getClockedTimeDao();
    }

    private Database openDatabase(Context context) {
        CredentialsManager credentialsManager = new CredentialsManager();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "time-db");
        Database db;

        if (!credentialsManager.doCredentialsExist(DB_PASSWORD_KEY, context)) {
            SecureRandom random = new SecureRandom();
            // 130 random bits written in base 32 give a password of at most 26 characters; it is
            // stored before the database is opened with it.
            String password = new BigInteger(130, random).toString(32);
            credentialsManager.encodeCredentials(DB_PASSWORD_KEY, password, context);
            db = helper.getEncryptedWritableDb(password);
        } else {
            String password = credentialsManager.decodeCredentials(DB_PASSWORD_KEY, context);
            db = helper.getEncryptedWritableDb(password);
        }
        return db;
    }

    /**
     * Lazily creates the single instance; only the first caller's context is used, and later
     * contexts are ignored.
     */
    public static ClockedTimeLocalRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ClockedTimeLocalRepository(context);
        }

        return instance;
    }

    /**
     * Returns every row, or an empty list instead of null, so callers can iterate without a null
     * check.
     */
    public List<ClockedTime> getAllClockedTimes() {
        List<ClockedTime> clockedTimes = clockedTimeDao.loadAll();

        if (clockedTimes == null) {
            clockedTimes = new ArrayList<>();
        }

        return clockedTimes;
    }

    /**
     * Runs one query per state and joins the results in array order; an empty array gives an empty
     * list, and a repeated state returns its rows twice.
     */
    public List<ClockedTime> getAllBySyncState(ClockedTime.SyncState[] states) {
        List<ClockedTime> clockedTimes = new ArrayList<>();
        for (ClockedTime.SyncState state : states) {
            clockedTimes.addAll(clockedTimeDao
                    .queryBuilder()
                    .where(ClockedTimeDao.Properties.Synced.eq(ClockedTime.getSyncStateDatabaseValue(state)))
                    .list());
        }
        return clockedTimes;
    }

    public void createClockedTime(ClockedTime clockedTime) {
        clockedTimeDao.insert(clockedTime);
    }

    public void updateClockedTime(ClockedTime clockedTime) {
        clockedTimeDao.update(clockedTime);
    }

    public void removeClockedTime(ClockedTime clockedTime) {
        clockedTimeDao.delete(clockedTime);
    }

    /**
     * A time counts as existing when any row has an equal date, whatever its id, sync state or
     * clocking type.
     */
    public boolean exists(ClockedTime clockedTime) {
        List<ClockedTime> times = clockedTimeDao
                .queryBuilder()
                .where(ClockedTimeDao.Properties.Date.eq(clockedTime.getDate()))
                .list();
        return !times.isEmpty();
    }

    /**
     * Deletes every row but keeps the database file and its stored password.
     */
    public void removeAllClockedTimes() {
        clockedTimeDao.deleteAll();
    }
}
