/*
 * Holds the DAO for ClockedTime within one session. The constructor copies the shared config for
 * ClockedTimeDao and sets up an identity scope of the given type. It then registers the DAO under
 * ClockedTime so session-level calls reach it.
 */
package de.meldalio.it.zeit.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig clockedTimeDaoConfig;

    private final ClockedTimeDao clockedTimeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must contain a config for ClockedTimeDao. Cloning it gives this session its own
        // identity scope.
        clockedTimeDaoConfig = daoConfigMap.get(ClockedTimeDao.class).clone();
        clockedTimeDaoConfig.initIdentityScope(type);

        clockedTimeDao = new ClockedTimeDao(clockedTimeDaoConfig, this);

        registerDao(ClockedTime.class, clockedTimeDao);
    }
    
    /**
     * Empties the entities cached in this session's identity scope; the database rows are not
     * changed.
     */
    public void clear() {
        clockedTimeDaoConfig.clearIdentityScope();
    }

    public ClockedTimeDao getClockedTimeDao() {
        return clockedTimeDao;
    }

}
