/*
 * Fetches tutorial data asynchronously through a Retrofit service and reports each outcome as an
 * event on the Otto bus instead of returning it. getTutorialDetail posts a success event carrying
 * one core Tutorial built by convertTuteToCore, or a fail event echoing the requested id, language
 * and mode. The two getUserTutorialList overloads post a success event holding every category's
 * tutorials flattened into one core list, or a bare fail event. The convert methods copy API
 * result entities into core entities; each core tutorial gets exactly one language pack and starts
 * with its download flags set to false.
 */
package io.zalvilix.pro.swarchakra.api.adapter;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import io.zalvilix.pro.swarchakra.api.service.APIBuilder;
import io.zalvilix.pro.swarchakra.api.service.TutorialService;
import io.zalvilix.pro.swarchakra.entity.api.result.Category;
import io.zalvilix.pro.swarchakra.entity.api.result.Gesture;
import io.zalvilix.pro.swarchakra.entity.api.result.Step;
import io.zalvilix.pro.swarchakra.entity.api.result.Tutorial;
import io.zalvilix.pro.swarchakra.entity.api.result.TutorialBrief;
import io.zalvilix.pro.swarchakra.entity.api.result.TutorialDetailResult;
import io.zalvilix.pro.swarchakra.entity.api.result.TutorialListResult;
import io.zalvilix.pro.swarchakra.entity.core.Texttip;
import io.zalvilix.pro.swarchakra.entity.core.TuteLangPack;
import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.api.GetTutorialDetailFailEvent;
import io.zalvilix.pro.swarchakra.events.api.GetTutorialDetailSuccessEvent;
import io.zalvilix.pro.swarchakra.events.api.GetUserTutorialListFail;
import io.zalvilix.pro.swarchakra.events.api.GetUserTutorialListSuccess;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TutorialAPIAdapter {

    private static String DEFAULT_LANGCODE = "en";

    /**
     * The result reaches callers only through the bus, so a subscriber must be registered for both
     * event types. The mode argument is passed unchanged into both events so the subscriber can
     * match the outcome to its request. Success needs HTTP OK and a non-null tutorial payload; any
     * other status, a null payload or a transport failure posts the fail event.
     */
    public void getTutorialDetail(final long id, final String langCode, final int mode){
        TutorialService tutorialService = APIBuilder.createService(TutorialService.class);
        Call<TutorialDetailResult> call = tutorialService.getTutorialDetail(id,langCode);
        call.enqueue(new Callback<TutorialDetailResult>() {
            @Override
            public void onResponse(Response<TutorialDetailResult> response, Retrofit retrofit) {
                Bus bus = BusBuilder.getBus();
                if(response.code() == APIBuilder.HTTP_OK){
                    // On HTTP OK the body is used without a null check, and only the payload is
                    // tested here; the header status is not compared with API_OK as it is in the
                    // list calls.
                    Tutorial apiTute = response.body().getBody();
                    if(apiTute != null)
                        bus.post(new GetTutorialDetailSuccessEvent(convertTuteToCore(apiTute, langCode),langCode,mode));
                    else
                        bus.post(new GetTutorialDetailFailEvent(id,langCode,mode));
                }
                else
                    BusBuilder.getBus().post(new GetTutorialDetailFailEvent(id,langCode,mode));
            }

            // Transport or conversion errors land here and post the same fail event as a bad
            // status, so subscribers have a single failure path.
            @Override
            public void onFailure(Throwable t) {
                Bus bus = BusBuilder.getBus();
                bus.post(new GetTutorialDetailFailEvent(id,langCode,mode));
            }
        });
    }

    /**
     * Requests the list for the given token without a language code. Success needs three things in
     * turn: HTTP OK, a header status of API_OK, and a category list that is non-null and has at
     * least one entry. A null or empty category list is reported as a failure rather than as an
     * empty success.
     */
    public void getUserTutorialList(String token){

        TutorialService tutorialService = APIBuilder.createService(TutorialService.class);
        Call<TutorialListResult> call = tutorialService.getUserTutorialList(token);
        call.enqueue(new Callback<TutorialListResult>() {
            @Override
            public void onResponse(Response<TutorialListResult> response, Retrofit retrofit) {
                if(response.code() == APIBuilder.HTTP_OK){
                    TutorialListResult result = response.body();
                    // The body is assumed non-null once the status is HTTP OK, and so is its
                    // header.
                    if(result.getHeader().getStatus() == APIBuilder.API_OK){
                        ArrayList<Category> apiCategories = result.getTutorialListResultBody().getTutorials();
                        if(apiCategories != null && apiCategories.size() > 0)
                            BusBuilder.getBus().post(new GetUserTutorialListSuccess(convertCategoriesToCore(apiCategories)));
                        else
                            BusBuilder.getBus().post(new GetUserTutorialListFail());
                    }
                    else
                        BusBuilder.getBus().post(new GetUserTutorialListFail());
                }
                else
                    BusBuilder.getBus().post(new GetUserTutorialListFail());
            }

            @Override
            public void onFailure(Throwable t) {
                Bus bus = BusBuilder.getBus();
                bus.post(new GetUserTutorialListFail());
            }
        });

    }
    /**
     * Identical to the token-only overload except that langCode is forwarded to the service. The
     * response handling is duplicated, so any change to the success rules has to be made in both
     * places.
     */
    public void getUserTutorialList(String token,String langCode){

        TutorialService tutorialService = APIBuilder.createService(TutorialService.class);
        Call<TutorialListResult> call = tutorialService.getUserTutorialList(token,langCode);
        call.enqueue(new Callback<TutorialListResult>() {
            @Override
            public void onResponse(Response<TutorialListResult> response, Retrofit retrofit) {
                if(response.code() == APIBuilder.HTTP_OK){
                    TutorialListResult result = response.body();
                    if(result.getHeader().getStatus() == APIBuilder.API_OK){
                        ArrayList<Category> apiCategories = result.getTutorialListResultBody().getTutorials();
                        if(apiCategories != null && apiCategories.size() > 0)
                            BusBuilder.getBus().post(new GetUserTutorialListSuccess(convertCategoriesToCore(apiCategories)));
                        else
                            BusBuilder.getBus().post(new GetUserTutorialListFail());
                    }
                    else
                        BusBuilder.getBus().post(new GetUserTutorialListFail());
                }
                else
                    BusBuilder.getBus().post(new GetUserTutorialListFail());
            }

            @Override
            public void onFailure(Throwable t) {
                Bus bus = BusBuilder.getBus();
                bus.post(new GetUserTutorialListFail());
            }
        });

    }

    /**
     * Builds a list-level core tutorial, which has no steps. Its single language pack takes the
     * language code carried by the brief itself. The available languages arrive as one
     * comma-separated string, so "en,fr" becomes {"en","fr"}. When that string is null,
     * setAvailableLang is never called and the core field keeps whatever the constructor gave it.
     */
    io.zalvilix.pro.swarchakra.entity.core.Tutorial convertTuteBriefToCore(TutorialBrief apiTute){
        io.zalvilix.pro.swarchakra.entity.core.Tutorial coreTute = new io.zalvilix.pro.swarchakra.entity.core.Tutorial();
        coreTute.setId(apiTute.getId());
        coreTute.setAppId(apiTute.getAppId());
        coreTute.setAppIcon(apiTute.getAppIcon());
        coreTute.setAppPackage(apiTute.getAndroidPackage());
        // The brief's author value is stored as the core tutorial's user id.
        coreTute.setUserId(apiTute.getAuthor());
        coreTute.setViewCount(apiTute.getViewCount());
        coreTute.setRecommendCount(apiTute.getRecommendCount());
        if(apiTute.getAvailableLang() != null)
            coreTute.setAvailableLang(apiTute.getAvailableLang().split(","));
        coreTute.setIcon(apiTute.getIcon());
        // The icon URL is copied, but the icon is marked as not yet downloaded.
        coreTute.setIsIconDownloaded(false);
        //multi-lang
        ArrayList<TuteLangPack> tuteLangPacks = new ArrayList<>();
        TuteLangPack tuteLangPack = new TuteLangPack();
        tuteLangPack.setLangCode(apiTute.getLangCode());
        tuteLangPack.setTitle(apiTute.getTitle());
        tuteLangPack.setAppTitle(apiTute.getAppName());
        tuteLangPacks.add(tuteLangPack);
        coreTute.setTuteLangPack(tuteLangPacks);
        return coreTute;
    }

    /**
     * Produces one core tutorial per brief, in iteration order. A null list throws a
     * NullPointerException at iterator().
     */
    public ArrayList<io.zalvilix.pro.swarchakra.entity.core.Tutorial> convertTuteListToCore(ArrayList<TutorialBrief> apiTuteList){
        ArrayList<io.zalvilix.pro.swarchakra.entity.core.Tutorial> coreTuteList = new ArrayList<>();
        Iterator<TutorialBrief> apiTuteItr = apiTuteList.iterator();
        while(apiTuteItr.hasNext()){
            TutorialBrief apiTute = apiTuteItr.next();
            io.zalvilix.pro.swarchakra.entity.core.Tutorial coreTute = convertTuteBriefToCore(apiTute);
            coreTuteList.add(coreTute);
        }
        return coreTuteList;
    }

    /**
     * Flattens all categories into one list and drops the grouping. For example, categories
     * holding 2 and 3 tutorials yield 5 core tutorials, in category order.
     */
    public ArrayList<io.zalvilix.pro.swarchakra.entity.core.Tutorial> convertCategoriesToCore(ArrayList<Category> categories){
        ArrayList<io.zalvilix.pro.swarchakra.entity.core.Tutorial> coreTutes = new ArrayList<>();
        Iterator<Category> categoryItr = categories.iterator();
        while(categoryItr.hasNext()){
            Category category = categoryItr.next();
            coreTutes.addAll(convertTuteListToCore(category.getTutorials()));
        }
        return coreTutes;
    }

    /**
     * Builds a full core tutorial including its steps. The language pack is tagged with the
     * requested langCode, not a code read from the response. Unlike the brief conversion, it sets
     * neither the app icon nor the available languages.
     */
    io.zalvilix.pro.swarchakra.entity.core.Tutorial convertTuteToCore(Tutorial apiTute,String langCode){
        Gson gsonObj = new Gson();
        io.zalvilix.pro.swarchakra.entity.core.Tutorial coreTute = new io.zalvilix.pro.swarchakra.entity.core.Tutorial();
        coreTute.setId(apiTute.getId());
        coreTute.setAppId(apiTute.getAppId());
        coreTute.setAppPackage(apiTute.getAndroidPackage());
        coreTute.setUserId(apiTute.getUserId());
        coreTute.setViewCount(apiTute.getViewCount());
        coreTute.setRecommendCount(apiTute.getRecommendCount());
        coreTute.setIcon(apiTute.getIcon());
        coreTute.setIsIconDownloaded(false);

        //multi-lang
        ArrayList<TuteLangPack> coreTuteLangPacks = new ArrayList<>();
        TuteLangPack coreTuteLangPack = new TuteLangPack();
        coreTuteLangPack.setLangCode(langCode);
        coreTuteLangPack.setTitle(apiTute.getTitle());
        coreTuteLangPack.setAppTitle(apiTute.getAppName());

        // The step list must be non-null, or iterator() throws.
        ArrayList<Step> apiSteps = apiTute.getSteps();
        Iterator<Step> apiStepsItr = apiSteps.iterator();
        // Steps are numbered from 1 in list order, so the third API step becomes core Step(3).
        int stepCount = 1;
        ArrayList<io.zalvilix.pro.swarchakra.entity.core.Step> coreSteps = new ArrayList<>();
        while(apiStepsItr.hasNext()){
            Step apiStep = apiStepsItr.next();
            Gesture apiGesture = apiStep.getGesture();
            // The gesture and text tip stay null when the API step has none. When present, their
            // type or content and their left and top positions are copied field by field into the
            // core types.
            io.zalvilix.pro.swarchakra.entity.core.Gesture coreGesture = null;
            if(apiGesture != null) {
                coreGesture = new io.zalvilix.pro.swarchakra.entity.core.Gesture();
                coreGesture.setType(apiGesture.getType());
                coreGesture.setLeft(apiGesture.getLeft());
                coreGesture.setTop(apiGesture.getTop());
            }
            Texttip coreTexttip = null;
            io.zalvilix.pro.swarchakra.entity.api.result.Texttip apiTexttip = apiStep.getTextTip();
            if(apiTexttip != null) {
                coreTexttip = new Texttip();
                coreTexttip.setContent(apiTexttip.getContent());
                coreTexttip.setLeft(apiTexttip.getLeft());
                coreTexttip.setTop(apiTexttip.getTop());
            }
            io.zalvilix.pro.swarchakra.entity.core.Step coreStep = new io.zalvilix.pro.swarchakra.entity.core.Step(stepCount);
            coreStep.setImg(apiStep.getImg());
            // The image and voice tip are marked as not downloaded, just like the tutorial icon.
            coreStep.setIsImgDownloaded(false);
            coreStep.setGesture(coreGesture);
            coreStep.setTexttip(coreTexttip);
            coreStep.setVoicetip(apiStep.getVoiceTip());
            coreStep.setIsVoiceDownloaded(false);
            coreSteps.add(coreStep);
            stepCount++;
        }
        // All steps go into the one language pack, which is the only entry in the tutorial's pack
        // list.
        coreTuteLangPack.setStep(coreSteps);
        coreTuteLangPacks.add(coreTuteLangPack);
        coreTute.setTuteLangPack(coreTuteLangPacks);
        return coreTute;
    }

}
