/*
 * Builds the session's NoteDataDao from the config that DaoMaster registered, then registers it
 * for NoteData so the session's generic entity calls reach that DAO. BaseApplication keeps one
 * such session for the whole app.
 */
package com.pelrorix.module_utils.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

// Laid out as greenDAO 3 generates it (written by hand: this build runs no greenDAO generator).

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig noteDataDaoConfig;

    private final NoteDataDao noteDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map lookup depends on DaoMaster's constructor having registered NoteDataDao. The
        // config is cloned so this session gets its own identity scope: each newSession call gets
        // a separate cache of NoteData objects.
        noteDataDaoConfig = daoConfigMap.get(NoteDataDao.class).clone();
        noteDataDaoConfig.initIdentityScope(type);

        noteDataDao = new NoteDataDao(noteDataDaoConfig, this);

        registerDao(NoteData.class, noteDataDao);
    }

    public NoteDataDao getNoteDataDao() {
        return noteDataDao;
    }

}
