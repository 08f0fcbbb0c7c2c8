package com.pelrorix.module_utils.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

//夹子上传前暂存的一条历史记录
@Entity
public class NoteData {
    @Id(autoincrement = true)
    private Long id;
    private long time;
    private byte[] byteData;
    private int type;
    private String userName;

    @Keep
    public NoteData(long time, byte[] byteData, int type, String userName) {
        this.time = time;
        this.byteData = byteData;
        this.type = type;
        this.userName = userName;
    }

    @Generated
    public NoteData(Long id, long time, byte[] byteData, int type, String userName) {
        this.id = id;
        this.time = time;
        this.byteData = byteData;
        this.type = type;
        this.userName = userName;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getByteData() {
        return this.byteData;
    }

    public void setByteData(byte[] byteData) {
        this.byteData = byteData;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
