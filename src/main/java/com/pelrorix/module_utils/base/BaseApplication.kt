/*
 * When the process starts, opens the greenDAO database file pelrorix.db once and keeps one
 * DaoSession on it for every caller. getDaoSession before onCreate would throw, because the
 * lateinit field is still unset.
 */
package com.pelrorix.module_utils.base

import android.app.Application

import com.pelrorix.module_utils.db.DaoMaster
import com.pelrorix.module_utils.db.DaoSession

//各模块共用的 Application:打开 greenDAO 数据库(夹子记录上传前暂存于此)
open class BaseApplication : Application() {

    private lateinit var mDaoSession: DaoSession

    override fun onCreate() {
        super.onCreate()
        val helper = DaoMaster.DevOpenHelper(this, "pelrorix.db")
        mDaoSession = DaoMaster(helper.writableDb).newSession()
    }

    fun getDaoSession(): DaoSession = mDaoSession
}
