/*
 * Builds display text and HTML for news and assignment items: source/date labels, author image
 * URLs, reward and distance strings, and bookmark labels. Description HTML flows through
 * setNewsDescriptionString, which shows a plain render at once, rewrites images with handleImages,
 * swaps iframes for thumbnail links with replaceYoutubeIframe, then hands the result to
 * setTextOnLoad. setTextOnLoad parses it again off the main thread so that URLImageParser can
 * download images, then sets the styled text on the same TextView. Feed actions and bookmark state
 * are read from and written to the RDNewsModel and RDUserModel singletons, and screen size and
 * resources come from RDAppManager.
 */
package com.dralevan.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.EventData;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;

import java.util.Date;

public class NewsUtils {
    private static final String TAG = "NewsUtils";

    /*Fetch News source and date*/
    public static String getNewsSourceDateString(String newsSource, String newsDate){
        String sourceDate = "";
        if(CommonUtils.isValidString(newsSource)){
            sourceDate = newsSource;
        }
        // The " / " separator is added only when a source is already present. For example, source
        // "Times" with a valid date gives "Times / " plus the formatted date, a date alone gives
        // just the formatted date, and neither gives "".
        if(CommonUtils.isValidString(newsDate)){
            if(CommonUtils.isValidString(sourceDate)){
                sourceDate += " / ";
            }
            sourceDate += DateTimeUtil.getDisplayDateTimeFromString(newsDate);
        }
        return sourceDate;
    }

    public static String getAuthorUrl(String authorId){
        // Appends fixed query parameters (type 102, 250x150) to the image server URL. The author
        // id is inserted as given.
        String imageUrl = RDConnectionManager.getInstance().getImageServerURL()+"&type=102&userId="+authorId + "&width=250&height=150";
        return imageUrl;
    }

    public static String getAuthorUrlRound(String authorId){
        // Same request as getAuthorUrl, but with a square 250x250 size and shape=round.
        String imageUrl = RDConnectionManager.getInstance().getImageServerURL()+"&type=102&userId="+authorId + "&width=250&height=250&shape=round";
        return imageUrl;
    }

    /*Fetch display text of the news date*/
    public static String getNewsDateString(String newsDate){
        String sourceDate = "";
        // An invalid date leaves the result as the empty string rather than null.
        if(CommonUtils.isValidString(newsDate)){
            sourceDate += DateTimeUtil.getDisplayDateTimeFromString(newsDate);
        }
        return sourceDate;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Spanned getNewsDescriptionString(String descriptionString, String newsSource){

        Spanned descriptionSpanned = null;
        if(CommonUtils.isValidString(descriptionString)){
            String descriptionHtml = descriptionString;
            if(CommonUtils.isValidString(newsSource)){
                try{
                    // Every branch builds the same HTML: the source in bold with a colon, then the
                    // text. For example, source "AP" and text "Hi" give "<b>AP:</b> Hi".
                    if (RDAppManager.getDeviceApiVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                        descriptionHtml = "<b>"+newsSource+":</b> "+descriptionString;
                    } else {
                        descriptionHtml = "<b>"+newsSource+":</b> "+descriptionString;
                    }
                }catch(Exception e){
                    descriptionHtml = "<b>"+newsSource+":</b> "+descriptionString;
                }
            }
            descriptionSpanned = Html.fromHtml(descriptionHtml);
        }else{
            // An invalid description yields an empty Spanned rather than null, so callers can pass
            // the result straight to setText.
            descriptionSpanned = Html.fromHtml("");
        }
        return descriptionSpanned;
    }

    /**
     * Parsing runs in doInBackground because URLImageParser downloads each image synchronously
     * while Html.fromHtml walks the tags, and that network work cannot run on the main thread.
     */
    public static void setTextOnLoad(final Context ctx, final TextView textView, final String htmlContent) {

        AsyncTask<TextView, Void, Spanned> textAsync = new AsyncTask<TextView, Void, Spanned>() {

            TextView tv;

            @Override
            protected Spanned doInBackground(TextView... params) {
                // The view is kept in a field so that onPostExecute, which has only the Spanned
                // result, knows where to put it.
                tv = params[0];
                return Html.fromHtml(htmlContent, new URLImageParser(ctx), null);
            }

            @Override
            protected void onPostExecute(final Spanned result) {
                // The text is set through a main-looper Handler, and any exception thrown by
                // setText is swallowed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tv.setText(result);
                        } catch (Exception e) {
                        }
                    }
                });
            }

        };

        // The TextView is the single parameter, so doInBackground reads it as params[0].
        textAsync.execute(new TextView[]{textView});
    }
    public static String getVideoTag(String  videoId){
        int width = RDAppManager.getInstance().getScreenWidth();
        int height = RDAppManager.getInstance().getScreenHeight()/3;
        String link="https://www.youtube.com/embed/"+videoId;

        // The anchor links to the YouTube embed URL for the id and wraps the thumbnail from
        // getYoutubeThumb. Its width comes from the screen width and its height is fixed at 300px.
        String videoTag = "<a class=\"ImageLink\" style=\"border: 1px solid #ccc;text-align:center;height: 300px;width:"+width+" px;position: relative;display: block;\" " +
                "href=\""+link+"\" title=\"youtubevideo\">  " +
                "    <img class=\"ItemImage\" src=\""+getYoutubeThumb(videoId)+"\" alt=\"Youtube Video\"/></a>";
        Logger.info(TAG, "Final video tag:"+videoTag);


        return videoTag;
    }
    public static String getYoutubeThumb(String videoId){
        int width = RDAppManager.getInstance().getScreenWidth();
        int height = RDAppManager.getInstance().getScreenHeight()/3;
        // Asks CommonUtils.getNewsImageURL for a 500x300 image with the "yt_" prefix.
        String url = CommonUtils.getNewsImageURL("yt_",500,300);
        return url;
    }

    private static String getVideoId(String descriptionString){
        String videoId		= "";
        int youtubeEmbed 	= descriptionString.indexOf("youtube.com/embed/");
        int startIndex 		= "youtube.com/embed/".length();
        String tempQuoteValue = "";
        while(startIndex<descriptionString.length() && !tempQuoteValue.equals("\"")){
            videoId += tempQuoteValue;
            startIndex += 1;
            tempQuoteValue = Character.toString(descriptionString.charAt(youtubeEmbed+startIndex-1));
            if (tempQuoteValue.equals("\"") || tempQuoteValue.equals("'") || tempQuoteValue.equals(" ")) {
                break;
            }
        }
        Logger.info(TAG, "Video Id found:"+videoId);
        return videoId;
    }
    public static String replaceYoutubeIframe(String descriptionString){
        StringBuffer finalContent = new StringBuffer();
        // Chunk 0 holds the text before the first iframe. Each later chunk starts inside an iframe
        // tag, and input without "<iframe" comes back unchanged.
        String [] iframeList      = descriptionString.split("<iframe");
        if(iframeList.length==1){
            return descriptionString;
        }
        finalContent.append(iframeList[0]);
        Logger.info(TAG,"final conten1"+finalContent.toString());
        for(int i=1;i<iframeList.length;i++){
            // text[0] is the iframe's attributes and body, from which the video id is read. The
            // pieces after "</iframe>" are copied through unchanged. For example, 'A<iframe
            // src="…embed/x"></iframe>B' becomes "A", then the video tag for x, then "B".
            String [] text     		= iframeList[i].split("</iframe>");

            Logger.info(TAG,"text[0]"+text[0].toString());
            String videoId 		= getVideoId(text[0]);

            String videoTag = getVideoTag(videoId);
            finalContent.append(videoTag);
            Logger.info(TAG,"final content2"+finalContent.toString());
            if(text.length>1){
                for(int k=1;k<text.length;k++){
                    finalContent.append(text[k]);
                }
            }
        }
        Logger.error(TAG,"Final content returning is:"+finalContent.toString());
        return finalContent.toString();
    }
    /**
     * Rewrites each <img> into a centred div holding a screen-width img whose src is resolved
     * against the site, with &amp; decoded, the replace prefix swapped for the server, and a
     * 500x300 size request appended. Input without "<img" is returned unchanged.
     */
    public static String handleImages(String descriptionString) {
        StringBuffer finalContent 	= new StringBuffer();
        Logger.error(TAG, "JOHN ROE final descriptionString"+descriptionString);
        // Each chunk after the first begins just inside an <img tag, so its first '>' ends that
        // tag.
        String[] imageUrlList 		= descriptionString.split("<img");
        if(imageUrlList.length==1){
            return descriptionString;
        }
        finalContent.append(imageUrlList[0]);
        Logger.error(TAG, "JOHN ROE final conten1" + imageUrlList.length + " : " + finalContent.toString());
        for(int i=1;i<imageUrlList.length;i++){
            Logger.error(TAG, "JOHN ROE final text size = a[i] = "+ imageUrlList[i]);
            int tagEndIndex= imageUrlList[i].indexOf(">");
            String text = imageUrlList[i];
            // A chunk with no '>' (or one at index 0) is copied unchanged, and no Twitter script
            // follows it.
            if(tagEndIndex > 0 ) {
                text = text.substring(0, tagEndIndex);
                Logger.error(TAG, "JOHN ROE final text size = " + text);
                if (text != null) {
                    // All spaces are stripped from the tag, so 'src = "a.png"' matches "src=".
                    // Spaces inside the URL are removed as well.
                    text = text.replace(" ", "");
                    int srcStartIndex = text.indexOf("src=");
                    // If the tag has no src, no replacement img is written, but the text after the
                    // tag is still kept.
                    if (srcStartIndex > -1) {
                        // The offset of 5 skips "src=" plus the opening quote. The value is then
                        // cut at the next double quote, or failing that at the next single quote.
                        String imageUrl = text.substring(srcStartIndex + 5);
                        Logger.error(TAG, "JOHN ROE imageUrl == " + imageUrl);
                        if (imageUrl.indexOf("\"") > 0) {
                            imageUrl = imageUrl.substring(0, imageUrl.indexOf("\""));
                        } else if (imageUrl.indexOf("'") > 0) {
                            imageUrl = imageUrl.substring(0, imageUrl.indexOf("'"));
                        }
                        Logger.error(TAG, "JOHN ROE imageUrl == " + imageUrl);
                        // A relative src is resolved by prefixing the site URL from resources.
                        if (!CommonUtils.isExternalURL(imageUrl)) {
                            imageUrl = RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_website_url) + imageUrl;
                        }
                        String webSiteUrl = RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_website_url);
                        String webSiteUrlReplace = RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_website_url_replace);
                        String webUrl = RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_server);

                        imageUrl = imageUrl.replaceAll("&amp;", "&");
                        Logger.error(TAG, "JOHN ROE imageUrl >>>>>>>>>>>>>>>>>>> " + imageUrl + " ::: " + webSiteUrlReplace);
                        // replaceAll reads webSiteUrlReplace as a regular expression when swapping
                        // it for the server URL.
                        imageUrl = imageUrl.replaceAll(webSiteUrlReplace, webUrl);
                        Logger.error(TAG, "JOHN ROE imageUrl >>>>>>>>>>>>>>>>>>> " + imageUrl);
                        // Size parameters join an existing query string with '&', else start one with '?'.
                        imageUrl = imageUrl + (imageUrl.contains("?") ? "&" : "?") + "width=500&height=300";
                        Logger.error(TAG, "JOHN ROE imageUrl ======>>> " + imageUrl);
                        int screenWidth = RDAppManager.getInstance().getScreenWidth();
                        String imageTag = "<div style='text-align:center'><img style='width:" + screenWidth + "px;height:auto;' src='" + imageUrl + "'/></div>";
                        finalContent.append(imageTag);
                    }
                }

                Logger.error(TAG, "JOHN ROE final text finalContent = " + finalContent);
                // indexOf found '>' inside the chunk, so this branch copies the text after the
                // tag.
                if (imageUrlList[i].length() > tagEndIndex) {
                    finalContent.append(imageUrlList[i].substring(tagEndIndex + 1));
                } else {
                    finalContent.append(imageUrlList[i]);
                }
                // One Twitter widgets script tag follows each chunk processed here, so a
                // description with three images gains three such tags.
                finalContent.append("<script async src='https://platform.twitter.com/widgets.js' charset='utf-8'></script>");
                Logger.error(TAG, "JOHN ROE final text finalContent = " + finalContent);
            } else {
                finalContent.append(imageUrlList[i]);
            }
        }
        return finalContent.toString();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setNewsDescriptionString(String descriptionString, String newsSource,TextView commentTextView, Context ctx){
        String html = "";
        if(descriptionString!=null){
            Logger.error(TAG, "setNewsDescriptionString ======>" + descriptionString);
            String twitterScript = "<script type='text/javascript' src='https://platform.twitter.com/widgets.js'></script>";
            // The Twitter script is appended before the rewriting passes, so it ends up inside the
            // last chunk that handleImages processes.
            html = descriptionString+twitterScript;
            // This immediate plain render shows the text while the asynchronous parse with
            // downloaded images is running, and that parse later replaces it.
            commentTextView.setText(Html.fromHtml(html));
            // handleImages runs before replaceYoutubeIframe, so the thumbnail img tags inserted
            // for videos are not rewritten or resized by handleImages.
            String finalDescriptionString = replaceYoutubeIframe(handleImages(html));
            Logger.error(TAG,"Final content returning is:"+finalDescriptionString.toString());
            setTextOnLoad(ctx,commentTextView,finalDescriptionString);
        }else{
            commentTextView.setText("");
        }

        // The movement method is set for both null and non-null descriptions, so links in the text
        // respond to taps.
        commentTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }


    /*Apply the given user action (bookmark, follow, useful) to the feed item*/
    public static void updateFeedUserAction(Activity activity,RDItem rdItem,CommonConstants.USER_ACTION_TYPE user_action){
        switch (user_action) {
            case BOOKMARK:
                if(rdItem != null){
                    RDUserModel usrModel = RDUserModel.getModel();
                    // A bookmark toggles: isAdd is the opposite of the current state, so a
                    // bookmarked item is removed and any other item is added. A null item changes
                    // nothing for every action.
                    Boolean isAdd = !usrModel.isNewsBookmarked(rdItem.getItemId());
                    RDNewsModel.getModel().setUserActionBookmark(rdItem.getItemId(), isAdd);
                }
                break;
            case FOLLOW:
                if(rdItem != null){
                    RDNewsModel.getModel().setUserActionFollow(rdItem.getItemId(), "FOLLOW");
                }
                break;
            case USEFUL:
                if(rdItem != null){
                    RDNewsModel.getModel().setUserActionUseful(rdItem.getItemId(), "IS_USEFUL");
                }
                break;
            default:
                break;
        }
    }



    /*Show error msg in modal dialog if one is set*/
    public static void showUserActionDialog(final Activity activity, String errorMessageID,EventData eventData){
        String errorMessage = null;
        // eventData and its event name must be non-null, because both are dereferenced here.
        eventData.getEventName().ordinal();
        if(CommonUtils.isValidString(errorMessage)){
            final String msg = errorMessage;
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    CommonUtils.showValidationDialogue(activity,msg);
                }
            });
        }

    }
    /*Return bookmark heading based on news is added or not*/
    public static String getBookmarkTitle(String newsId){
        boolean isBookmarked    = RDUserModel.getModel().isNewsBookmarked(newsId);
        // Returns the "done" heading when the news id is already bookmarked, and the plain heading
        // otherwise.
        String bookMarkTitle    = isBookmarked ? RDAppManager.getInstance().getContext().getResources().getString(R.string.label_heading_bookmark_done) : RDAppManager.getInstance().getContext().getResources().getString(R.string.label_heading_bookmark);
        return bookMarkTitle;
    }

    /*Show the bookmark heading of the news on the screen's bookmark label*/
    public static void showBookmarkTitle(final Activity activity, final String newsId){
        // Posting to the UI thread lets background callers use this. The activity's layout must
        // contain a TextView with id bookmark_title.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                ((TextView) activity.findViewById(R.id.bookmark_title)).setText(getBookmarkTitle(newsId));
            }
        });
    }

    /*Return value of CommonConstants.INPUT_TYPE for the given name, TEXT if unknown*/
    public static CommonConstants.INPUT_TYPE getInputType(String inputValue){
        CommonConstants.INPUT_TYPE inputType = CommonConstants.INPUT_TYPE.TEXT;
        try{
            // valueOf throws for an unknown name such as "foo" and for null. Both are caught, so
            // the default TEXT is returned.
            inputType = CommonConstants.INPUT_TYPE.valueOf(inputValue);
        }catch (Exception e){
        }
        return inputType;
    }

    public static  String getAssignmentDate(RDItem rdItem , boolean addDistance){
        String endDateS = rdItem.getValueString("date_end");
        Date endDate = DateTimeUtil.getDateFromString(endDateS);
        Date currentDateLocal = DateTimeUtil.getCurrentTimeLocal();
        String assignment_state = rdItem.getValueString("assignment_state");
        String displayDate = "";
        // date_end must parse to a date, because Date.before needs a non-null argument. A future
        // end date gives "Ends at: …". A past one gives "Completed on …" when the state is CLOSED
        // and "Finished on …" otherwise.
        if(currentDateLocal.before(endDate)){
            displayDate = "Ends at: "+DateTimeUtil.getDisplayDateTime(endDate);
            RDUserModel userModel = RDUserModel.getModel();
            RDItem myItem = userModel.getMyUserItem();
            // Distance is added only when addDistance is true and the user has an own item. It is
            // joined with "  |  " only if the distance text is valid.
            if(myItem != null && addDistance){
                String distnceString = getDistanceFromMe(rdItem,myItem);
                if(CommonUtils.isValidString(distnceString))
                    displayDate += "  |  "+distnceString;
            }

        }else if("CLOSED".equals(assignment_state)){
            displayDate  = "Completed on "+DateTimeUtil.getDisplayDateTime(endDate);
        }else{
            displayDate  = "Finished on "+DateTimeUtil.getDisplayDateTime(endDate);
        }
        return displayDate;
    }
    public static String getDistanceFromMe(RDItem rdItem,RDItem myItem){
        if(myItem == null){
            return "";
        }
        Double assignPointLat = rdItem.getValueDouble("point_lat");
        Double assignPointLong = rdItem.getValueDouble("point_long");
        Double myPointLong = myItem.getValueDouble("point_long");
        Double myPointLat =  myItem.getValueDouble("point_lat");
        // The assignment's latitude and longitude come first, then the user's, matching the
        // helper's parameter order. A valid result gets " from you" appended, and anything else
        // yields "".
        String distance  = CommonUtils.getDistanceStringBetweenPoints(assignPointLat,assignPointLong,myPointLat,myPointLong);
        if(CommonUtils.isValidString(distance))
            return distance+ " from you";
        else
            return "";
    }

    public static String getAssignmentRewardAmount(String rewardString){
        // A valid amount gets the rupee prefix, so "500" becomes "Rs. 500". An invalid one gives
        // "".
        if(CommonUtils.isValidString(rewardString)){
            return "Rs. "+rewardString;
        }else{
            return "";
        }
    }
}
