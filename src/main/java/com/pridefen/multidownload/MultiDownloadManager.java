/*
 * Static entry points that drive DownloadService with start, stop and destroy commands, each sent
 * as an Intent carrying the FileInfo extra where needed. Helpers read the "id", "finished" and
 * FileInfo extras back out of Intents. The FileInfo end flag guards starting: a start is sent only
 * while it is true and then clears it, and a stop sets it again.
 */
package com.pridefen.multidownload;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.Log;

import com.pridefen.multidownload.util.DebugConfig;
import com.pridefen.multidownload.util.NetworkUtil;
import com.pridefen.multidownload.entitis.FileInfo;
import com.pridefen.multidownload.service.DownloadService;

@Keep
public class MultiDownloadManager
{
    public static boolean startDownloadFile(Context context, FileInfo fileInfo)
    {
        if (context != null && fileInfo != null)
        {
            // With no network, no command is sent and the result is false.
            if (NetworkUtil.isAvailable(context) == false)
                return false;

            // A start is refused unless the file is marked ended, so repeated starts on the same
            // object send only one command until it is stopped.
            if (fileInfo.isEnd())
            {
                try
                {
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.setAction("CM_ACTION_START");
                    intent.putExtra("fileInfo", fileInfo);
                    context.startService(intent);

                    // The flag is cleared only after startService returned without throwing.
                    fileInfo.setEnd(false);
                    return true;
                }
                catch (Exception e)
                {
                    // The failure is logged and falls through to false, leaving the end flag
                    // unchanged.
                    Log.w("CTService", "DownloadService not exists please check your manifest");
                }
            }
        }

        return false;
    }

    public static boolean stopDownloadFile(Context context, FileInfo fileInfo)
    {
        if (context != null && fileInfo != null)
        {
            try{
                Intent intent = new Intent(context, DownloadService.class);
                intent.setAction("CM_ACTION_STOP");
                intent.putExtra("fileInfo", fileInfo);
                context.startService(intent);

                // Stop has no network check and no flag guard; marking the file ended lets a later
                // start go through.
                fileInfo.setEnd(true);
                return true;
            }catch (Exception e){
            }
        }

        return false;
    }

    /**
     * No FileInfo is sent; an exception from building or sending the Intent ends in false.
     */
    public static boolean destory(Context context){
        try{
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("CM_ACTION_DESTORY");
            context.startService(intent);
            return true;
        }catch (Exception e){
        }
        return false;
    }

    public static void openDebug(boolean enable){
        DebugConfig.enabled = enable;
    }

    public static int getFileId(Intent intent){
        // A missing extra reads as 0.
        return intent.getIntExtra("id", 0);
    }

    public static int getFileFinished(Intent intent){
        return intent.getIntExtra("finished", 0);
    }

    public static FileInfo getFileInfo(Intent intent){
        // Returns null when the Intent has no "fileInfo" extra.
        return (FileInfo)intent.getSerializableExtra("fileInfo");
    }
}
