/*
 * Runs rx Observables for screens: work is subscribed on the inherited I/O scheduler and results
 * arrive on the main-thread scheduler, optionally behind a blocking progress dialog. Public
 * overloads fill in no-op subscribe or complete actions and lead into two private paths, one that
 * wraps callbacks to show and dismiss a dialog and one that passes them straight through. Both
 * bind the Observable to the given Activity through RxAndroid. The latest subscription is kept in
 * genericSubscription, replacing any earlier one.
 */
package hr.selsano.post.client.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import hr.selsano.post.client.RoboCustomActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

public class PostServiceHandler extends RoboCustomActivity {

    private static final String INVALID_IP_ADDRESS = "1";

    private Subscription genericSubscription;
    private DynamicServiceFactory dynamicServiceFactory;

    @Inject
    public void setDynamicServiceFactory(DynamicServiceFactory dynamicServiceFactory) {
        this.dynamicServiceFactory = dynamicServiceFactory;
    }


    /**
     * Overload without a flag: never shows a progress dialog.
     */
    public <T> void handlePostService(Observable<T> observable, Activity activity, Action0 doOnSubsctribe, Action1<? super T> onSuccess, Action1<Throwable> onError, Action0 onComplete) {
        handlePostServiceWithoutProgressBar(observable, activity, doOnSubsctribe, onSuccess, onError, onComplete);
    }

    public <T> void handlePostService(Observable<T> observable, Activity activity, Boolean showProgressBar, Action0 doOnSubsctribe, Action1<? super T> onSuccess, Action1<Throwable> onError, Action0 onComplete) {
        if (showProgressBar) {
            handlePostServiceWithProgressBar(observable, activity, doOnSubsctribe, onSuccess, onError, onComplete);
        } else {
            handlePostServiceWithoutProgressBar(observable, activity, doOnSubsctribe, onSuccess, onError, onComplete);
        }

    }

    /**
     * Supplies no-op subscribe and complete actions.
     */
    public <T> void handlePostService(Observable<T> observable, Activity activity, Boolean showProgressBar, Action1<? super T> onSuccess, Action1<Throwable> onError) {
        handlePostService(observable, activity, showProgressBar, () -> {
        }, onSuccess, onError, () -> {
        });
    }

    public <T> void handlePostService(Observable<T> observable, Activity activity, Boolean showProgressBar, Action1<? super T> onSuccess, Action1<Throwable> onError, Action0 onComplete) {
        handlePostService(observable, activity, showProgressBar, () -> {
        }, onSuccess, onError, onComplete);
    }

    private <T> void handlePostServiceWithProgressBar(Observable<T> observable, Activity activity, Action0 doOnSubsctribe, Action1<? super T> onSuccess, Action1<Throwable> onError, Action0 onComplete) {
        // Created before subscribing so the subscribe action and the result callbacks all share
        // the same dialog instance.
        final ProgressDialog progressDialog = createProgressDialog(activity);
        genericSubscription = AppObservable.bindActivity(activity, observable)
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe sits below subscribeOn, so this runs on the thread that
                        // calls the handler, which must be the UI thread for show to work; the
                        // dialog appears before the caller's own subscribe action.
                        startProgressDialog(progressDialog);
                        doOnSubsctribe.call();
                    }
                })
                .subscribe(new Action1<T>() {
                               @Override
                               public void call(final T response) {
                                   // Dismissed before the callback for each emitted item, and
                                   // likewise on error, so the screen is unblocked before the
                                   // caller reacts.
                                   stopProgressDialog(progressDialog);
                                   onSuccess.call(response);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   stopProgressDialog(progressDialog);
                                   onError.call(throwable);
                               }
                           }, onComplete
                );
    }

    private <T> void handlePostServiceWithoutProgressBar(Observable<T> observable, Activity activity, Action0 doOnSubsctribe, Action1<? super T> onSuccess, Action1<Throwable> onError, Action0 onComplete) {
        genericSubscription = AppObservable.bindActivity(activity, observable)
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(doOnSubsctribe)
                .subscribe(onSuccess, onError, onComplete);
    }

    /**
     * Same scheduling without Activity binding or dialog, so emissions are not tied to any
     * Activity's lifecycle.
     */
    public <T> void handlePostService(Observable<T> observable, Action0 doOnSubsctribe, Action1<? super T> onSuccess, Action1<Throwable> onError, Action0 onComplete) {
        genericSubscription = observable.subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(doOnSubsctribe)
                .subscribe(onSuccess, onError, onComplete);
    }

    @Override
    public String getThrowableMessage(Throwable throwable, Integer stringId) {
        String stringBase = localeStringFactory.fetchResource(stringId);
        StringBuilder textBuilder = new StringBuilder(stringBase);
        if (!Strings.isNullOrEmpty(throwable.getMessage())) {
            textBuilder.append(" ");
            textBuilder.append(throwable.getMessage());
        }
        return textBuilder.toString();
    }

    public ProgressDialog createProgressDialog(Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity, 0);
        progressDialog.setMessage("Please wait....");
        // Not cancelable, so the back key does not dismiss it; the handler closes it through
        // stopProgressDialog.
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    public void startProgressDialog(final ProgressDialog progressDialog) {
        progressDialog.show();
    }

    public void stopProgressDialog(final ProgressDialog progressDialog) {
        progressDialog.dismiss();
    }
}
