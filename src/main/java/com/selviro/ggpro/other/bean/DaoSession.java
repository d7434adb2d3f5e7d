/*
 * Builds the two DAOs for one session out of the config map DaoMaster passes in, and registers
 * each one under its entity class. Every session clones its own configs, so each session has its
 * own identity scope and none of them changes the master's shared map.
 */
package com.selviro.ggpro.other.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** The DAOs of one session, each with its own copy of the config and identity scope. */
public class DaoSession extends AbstractDaoSession {

    private final DeviceInfoDao deviceInfoDao;
    private final EqInfoDao eqInfoDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold both DAO classes, which DaoMaster's constructor registers; if one is
        // missing, this line throws NullPointerException.
        DaoConfig deviceInfoDaoConfig = daoConfigMap.get(DeviceInfoDao.class).clone();
        deviceInfoDaoConfig.initIdentityScope(type);
        DaoConfig eqInfoDaoConfig = daoConfigMap.get(EqInfoDao.class).clone();
        eqInfoDaoConfig.initIdentityScope(type);

        deviceInfoDao = new DeviceInfoDao(deviceInfoDaoConfig, this);
        eqInfoDao = new EqInfoDao(eqInfoDaoConfig, this);

        registerDao(DeviceInfo.class, deviceInfoDao);
        registerDao(EqInfo.class, eqInfoDao);
    }

    public DeviceInfoDao getDeviceInfoDao() {
        return deviceInfoDao;
    }

    public EqInfoDao getEqInfoDao() {
        return eqInfoDao;
    }
}
