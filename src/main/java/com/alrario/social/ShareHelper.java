/*
 * Builds and launches Android share intents for ShareContent, either to any app through a chooser
 * or to the com.whatsapp package alone. Text-only shares go straight to buildShareIntent. Media
 * shares first need a local file: shareMedia finds it in the share directory, copies it from a raw
 * resource, or downloads it through ImageLoader. After that, shareDownloadedFile copies the file
 * into place, asks the media scanner to index it, and hands the path to doShareByWhatsApp. Several
 * steps change the ShareContent that is passed in: its media URL is overwritten with null or a
 * local path, and its content text is rewritten, so the caller sees those changes afterwards.
 */
package com.alrario.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.alrario.App;
import com.alrario.R;
import com.alrario.base.BaseActivity;
import com.alrario.image.ImageLoader;
import com.alrario.social.entities.ShareContent;
import com.alrario.util.FileUtil;

import com.socks.library.KLog;
import rx.Observable;
import rx.functions.Action1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * The local file name comes from info.getUrl(), not the media URL: it is the part after the
     * last slash. For example, a URL ending in /clips/a1.mp4 maps to <shareDir>/a1.mp4. An
     * existing non-empty file at that path is reused instead of downloaded. An empty share
     * directory falls back to a text-only share.
     */
    public static void shareMedia(final Context context, final ShareContent info, final int mediaType) {
        final String folder = FileUtil.getShareDirPath(context);
        if (TextUtils.isEmpty(folder)) {
            doShareByWhatsApp(context, info, null);
            return;
        }
        String mediaUrl = info.getMediaUrl();
        String fileName = info.getUrl();
        int idx = fileName.lastIndexOf('/');
        if (idx > -1) {
            fileName = fileName.substring(idx + 1);
        }
        final String targetFile = folder + File.separator + fileName;
        File file = new File(targetFile);
        //如果本地已经下载的文件，就直接用本地文件分享
        if (file.exists() && file.length() > 0) {
            KLog.i("already download!");
            shareDownloadedFile(context, info, file, targetFile, mediaType);
        } else if (info.getMediaUrl().startsWith("android.resource://")) {
            FileUtil.copyRawResourceToFile(context,
                    Integer.parseInt(info.getMediaUrl().replace("android.resource://", "")),
                    targetFile);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(targetFile))));
            if (mediaType == UserManager.WHATS_APP_SHARE) { // handle only for the Whatsapp share case
                doShareByWhatsApp(context, info, targetFile);
            }
        } else {
            // The download callback may run later. It reuses targetFile, so the downloaded file
            // lands under the same share-directory name that the existence check above looks for
            // next time.
            Action1<File> listener = loadedFile -> shareDownloadedFile(context, info, loadedFile, targetFile, mediaType);

            String hintTitle;
            // The loading hint text depends only on whether the type is SHARE_TO_ALL.
            if (mediaType == UserManager.SHARE_TO_ALL) {
                hintTitle = context.getResources().getString(R.string.downloading_for_whatsapp);
            } else {
                hintTitle = context.getResources().getString(R.string.preparing_to_share);
            }

            ImageLoader.load(context, mediaUrl, hintTitle, listener, null);
        }
    }

    /**
     * Clears the media URL first, so the chooser always carries a text/plain share with no
     * attachment.
     */
    public static void shareToAll(Context context, final ShareContent shareInfo) {
        shareInfo.setMediaUrl(null);
        context.startActivity(buildShareIntent(context, shareInfo, false));
    }

    /**
     * Same as shareToAll, except that the chooser list leaves out targets whose package name
     * contains com.facebook.katana or com.whatsapp.
     */
    public static void shareToOthers(Context context, final ShareContent shareInfo) {
        shareInfo.setMediaUrl(null);
        context.startActivity(buildShareIntent(context, shareInfo, true));
    }

    /**
     * Looks up com.whatsapp first. When no ApplicationInfo is found, the not-installed toast shows
     * and nothing is shared. The getUserInfo call is made for its side effect of loading the
     * current user when none is held yet.
     */
    public static void shareByWhatsApp(final Context context, final ShareContent shareContent) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager()
                    .getApplicationInfo("com.whatsapp", PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException re) {
            doShareByWhatsApp(context, shareContent, null);
            re.printStackTrace();
        }

        if (info == null) {
            Toast.makeText(context, R.string.whatsapp_not_installed, Toast.LENGTH_SHORT).show();
            return;
        } else {
            UserManager.getInstance().getUserInfo(context);
            shareByWhatsAppWithInvite(context, shareContent);
        }
    }

    /**
     * Share type 1 keeps the content as it is. Any other type goes through buildShareText, which
     * prepends the hot-video label when the title is empty. The result is written back into
     * shareContent. An empty media URL then gives a text share; any other URL goes through
     * shareMedia's file lookup.
     */
    public static void shareByWhatsAppWithInvite(final Context context, final ShareContent shareContent) {
        KLog.w("shareByWhatsAppWithInvite, shareinfo:" + shareContent.getShareType());

        StringBuilder sb = new StringBuilder();
        if (shareContent.getShareType() == 1) {
            sb.append(shareContent.getContent());
        } else {
            sb.append(buildShareText(context, shareContent));
        }

        shareContent.setContent(sb.toString());
        //有视频就走视频下载流程
        String mediaUrl = shareContent.getMediaUrl();
        KLog.d("shareByWhatsAppWithInvite  mediaUrl:" + mediaUrl
                + ", url:" + shareContent.getContent());
        if (TextUtils.isEmpty(mediaUrl)) {
            doShareByWhatsApp(context, shareContent, null);
        } else {
            shareMedia(context, shareContent, UserManager.WHATS_APP_SHARE);
        }
    }

    /**
     * No scheduler is set, so the map and subscribe steps run synchronously on the calling thread.
     * A null file maps to null, which the success action passes on, so doShareByWhatsApp then
     * sends a text-only share. The copy is skipped when fromFile's absolute path already equals
     * externalPath, as happens when shareMedia reuses an earlier download. An exception in the
     * copy or the broadcast goes to the error action and its toast.
     */
    public static void shareDownloadedFile(final Context context, final ShareContent shareContent, final File fromFile,
                                           final String externalPath, final int type) {
        Observable.just("share_by_download")
                .map(input -> {
                    if (fromFile == null) {
                        return null;
                    }
                    if (!externalPath.equals(fromFile.getAbsolutePath())) {
                        FileUtil.copyFile(fromFile.getPath(), externalPath);
                    }
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(externalPath))));
                    return externalPath;
                })
                .subscribe(path -> {
                    if (type == UserManager.WHATS_APP_SHARE) {
                        doShareByWhatsApp(context, shareContent, path);
                    }
                }, throwable -> {
                    Toast.makeText(context, R.string.failed_download_to_share,
                            Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * A null argument becomes an empty ShareContent. The hot-video label is added only when the
     * title is empty, and the title itself is never added.
     */
    public static String buildShareText(final Context context, ShareContent shareContent) {
        if (shareContent == null) {
            shareContent = new ShareContent();//防止NPE
        }
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(shareContent.getTitle())) {
            sb.append(context.getResources().getString(R.string.hot_video));
        }
        sb.append(shareContent.getContent());
        return sb.toString();
    }

    /**
     * Overwrites shareContent's media URL with filePath, so a null path always yields a text-only
     * intent. From a BaseActivity the intent starts with request code 11001 so that the activity
     * gets a result back; otherwise it is a plain start. If no matching activity exists, the
     * not-installed toast shows through the application context.
     */
    public static void doShareByWhatsApp(Context context, final ShareContent shareContent, String filePath) {

        try {
            shareContent.setMediaUrl(filePath);
            Intent intent = buildShareIntent(shareContent);
            intent.setPackage("com.whatsapp");

            KLog.i("doShareByWhatsApp, intent:" + intent.toUri(0));
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).startActivityForResult(intent, 11001);
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
            KLog.i("No Activity found to handle Intent");
            Toast.makeText(context.getApplicationContext(), R.string.whatsapp_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    private static Uri getShareImageUri(String url) {
        Uri uri;
        if (!url.startsWith("http")) {
            File file = new File(url);
            if (!file.exists()) {
                uri = Uri.parse(url);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uri = FileProvider.getUriForFile(App.getInstance(),
                            App.getInstance().getPackageName() + ".fileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
            }

        } else {
            uri = Uri.parse(url);
        }
        KLog.i("getShareImageUri, imageUri:" + uri);
        return uri;
    }

    public static Intent buildShareIntent(final ShareContent info) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(info.getTitle())) {
            sb.append(info.getTitle());
        }
        if (info.getContent() != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(info.getContent());
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(info.getMediaUrl())) {
            Uri uri = getShareImageUri(info.getMediaUrl());

            if (info.isMultiple()) {
                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> imageUris = new ArrayList<>();
                imageUris.add(uri);
                // The file path is read from getApkPath(); the file is attached only if it exists
                // on disk.
                String apkFile = App.getInstance().getApkPath();
                if (!TextUtils.isEmpty(apkFile)) {
                    File file = new File(apkFile);
                    if (file.exists()) {
                        KLog.i("share apk file: " + apkFile);
                        // Here the APK switches to FileProvider from API 22, while
                        // getShareImageUri switches at API 23. Below API 22 the raw path string is
                        // parsed as a URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            uri = FileProvider.getUriForFile(App.getInstance(),
                                    App.getInstance().getPackageName() + ".fileProvider", file);

                        } else {
                            uri = Uri.parse(apkFile);
                        }
                        imageUris.add(uri);
                    }
                }
                shareIntent.setType("*/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            } else {
                if (FileUtil.isVideoFile(info.getMediaUrl())) {
                    shareIntent.setType("video/*");
                } else {
                    shareIntent.setType("image/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        return shareIntent;
    }

    /**
     * Expands the base intent into one LabeledIntent per matching activity, each pinned to its
     * package and class and labelled with that app's name and icon. If nothing resolves, the base
     * intent is returned unwrapped, so the system picks the handler.
     */
    public static Intent buildShareIntent(Context context, ShareContent shareContent, boolean isShareAllOthers) {
        Intent shareIntent = buildShareIntent(shareContent);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfo == null || resInfo.isEmpty()) {
            return shareIntent;
        }

        List<Intent> targetedShareIntents = new ArrayList<>();
        for (ResolveInfo info : resInfo) {
            ActivityInfo activityInfo = info.activityInfo;

            // The check uses contains, not equals, so any package whose name includes either
            // string is dropped, and only when isShareAllOthers is set. If every match is dropped,
            // the base intent is returned below.
            if (isShareAllOthers && (activityInfo.packageName.contains("com.facebook.katana") ||
                    activityInfo.packageName.contains("com.whatsapp"))) {
                continue;
            } else {

                Intent targetedShare = new Intent(shareIntent);
                targetedShare.setPackage(activityInfo.packageName);
                targetedShare.setClassName(activityInfo.packageName, activityInfo.name);
                targetedShareIntents.add(new LabeledIntent(targetedShare, activityInfo.packageName,
                        info.loadLabel(packageManager), info.icon));
            }
        }
        if (targetedShareIntents.isEmpty()) {
            return shareIntent;
        }

        // The first target becomes the chooser's main intent and the rest become initial intents,
        // so none is listed twice. An empty list took the plain share above.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                context.getString(R.string.share_dialog_title));

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        return chooserIntent;
    }

}
