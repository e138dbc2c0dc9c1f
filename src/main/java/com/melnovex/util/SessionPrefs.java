package com.melnovex.util;

import android.content.Context;
import android.content.SharedPreferences;

//sessionpref class for preference handling
public class SessionPrefs {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    static SessionPrefs instance;

    public SessionPrefs(Context context) {
        this.context = context;
        // Every value lives in the private preferences file "ToneExcelPref"; renaming it or any
        // key below loses values already saved.
        prefs = this.context.getSharedPreferences("ToneExcelPref", mode);
        // One editor is shared by every setter; commit() writes synchronously on the calling
        // thread, and its result is ignored.
        editor = prefs.edit();
    }

    /**
     * Only the first call's context is used; later calls get that instance whatever context they
     * pass. The public constructor still makes separate instances, each with its own terminalKey.
     */
    public static SessionPrefs getInstance(Context context)
    {
        if(instance!=null)
            return instance;

        instance = new SessionPrefs(context);
        return instance;
    }

    //TP_MESSAGE_ID variable get-set methods
    public void setTpMessageId(int id)
    {
        editor.putInt("TP_MESSAGE_ID", id);
        editor.commit();
    }
    public int getTpMessageId()
    {
        // Returns 0 when nothing has been saved; the string getters return "" in that case.
        return prefs.getInt("TP_MESSAGE_ID", 0);
    }

    //MEM_ID variable get-set methods
    public void setMemberId(String id) {
        editor.putString("MEM_ID", id);
        editor.commit();
    }
    public String getMemberId() {
        return prefs.getString("MEM_ID", "");
    }

    //TE_MESSAGE_ID variable get-set methods
    public void setTeMessageId(int id)
    {
        editor.putInt("TE_MESSAGE_ID", id);
        editor.commit();
    }
    public int getTeMessageId()
    {
        return prefs.getInt("TE_MESSAGE_ID", 0);
    }

    //TE_TRAINING_ID variable get-set methods
    public void setTeTrainingId(int id)
    {
        editor.putInt("TE_TRAINING_ID", id);
        editor.commit();
    }
    public int getTeTrainingId()
    {
        return prefs.getInt("TE_TRAINING_ID", 0);
    }

    //TP_TRAINING_ID variable get-set methods
    public void setTpTrainingId(int id)
    {
        editor.putInt("TP_TRAINING_ID", id);
        editor.commit();
    }
    public int getTpTrainingId()
    {
        return prefs.getInt("TP_TRAINING_ID", 0);
    }

    //TE_EVENT_ID variable get-set methods
    public void setTeEventId(int id)
    {
        editor.putInt("TE_EVENT_ID", id);
        editor.commit();
    }
    public int getTeEventId()
    {
        return prefs.getInt("TE_EVENT_ID", 0);
    }

    //TP_EVENT_ID variable get-set methods
    public void setTpEventId(int id)
    {
        editor.putInt("TP_EVENT_ID", id);
        editor.commit();
    }
    public int getTpEventId()
    {
        return prefs.getInt("TP_EVENT_ID", 0);
    }

    //SESSION_TOKEN variable get-set methods
    public void setSessionToken(String token)
    {
        editor.putString("SESSION_TOKEN", token);
        editor.commit();
    }
    public String getSessionToken()
    {
        return prefs.getString("SESSION_TOKEN", "");
    }

    //EMAIL_ID variable get-set methods
    public void setEmailId(String email)
    {
        editor.putString("EMAIL_ID", email);
        editor.commit();
    }
    public String getEmailId()
    {
        return prefs.getString("EMAIL_ID", "");
    }

    //USERNAME variable set method
    public void setUsername(String username)
    {
        editor.putString("USERNAME", username);
        editor.commit();
    }

    //MEM_PHONE variable get-set methods
    public void setTerminalId(String terminalId)
    {
        // The terminal id is stored under the "MEM_PHONE" key, which must stay the same to read
        // values saved before.
        editor.putString("MEM_PHONE", terminalId);
        editor.commit();
    }
    public String getTerminalId()
    {
        return prefs.getString("MEM_PHONE", "");
    }

    //MEM_PASSWORD variable get-set methods: kept in memory for the signed-in session, not in the
    //preferences file (where an earlier copy is removed)
    String terminalKey = "";
    public void setTerminalKey(String terminalKey)
    {
        this.terminalKey = terminalKey;
        editor.remove("MEM_PASSWORD");
        editor.commit();
    }
    /**
     * Returns "" until set on this instance; a new SessionPrefs or a new process starts empty
     * again.
     */
    public String getTerminalKey()
    {
        return terminalKey;
    }
}
