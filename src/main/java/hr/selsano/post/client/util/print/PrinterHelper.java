/*
 * Runs a Printer's printList in the background while a non-cancelable progress dialog is shown.
 * After each emitted Message it asks the user, through a dialog, whether to print the next part.
 * Confirming calls print again with the returned message, so a multi-part print moves forward one
 * confirmation at a time. Cancelling, an error or completion reports true to the consumed
 * predicate. mainPrint is the first entry and delivers on the main thread; print handles follow-up
 * parts, delivers on an io thread and posts its UI work to the main thread itself.
 */
package hr.selsano.post.client.util.print;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Message;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.userFeedback.UserFeedback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class PrinterHelper {

	private static final Logger logger = LoggerFactory.getLogger("PrinterHelper.class");

	private UserFeedback userFeedback;
	private LocaleStringFactory localeStringFactory;

	@Inject
	public PrinterHelper(UserFeedback userFeedback, LocaleStringFactory localeStringFactory) {
		this.userFeedback = userFeedback;
		this.localeStringFactory = localeStringFactory;
	}

	/**
	 * Follow-up entry used after each confirmation; emissions arrive on an io thread, so every UI
	 * step is posted to the main thread.
	 */
	public void print(Message message, Printer printer, Predicate<Boolean> consumed, Activity activity) {
		final ProgressDialog progressDialog = new ProgressDialog(activity, 0);
		progressDialog.setMessage("Printing");
		progressDialog.setCancelable(false);

		printer.printList(message)
				.subscribeOn(Schedulers.newThread())
				.observeOn(Schedulers.io())
				.doOnSubscribe(() -> {
					progressDialog.show();
					printer.printList(message);
				})
				.subscribe(
						returnedMessage -> {

							AndroidSchedulers.mainThread().createWorker().schedule(() -> {
								progressDialog.dismiss();

								final Integer numberOfContents = returnedMessage.getNumberOfContents();
								// Part number is total minus remaining plus one: with 3 contents
								// in total and 2 remaining, the title reads "Print 2 of 3".
								String dialogTitle = String.format("Print %s of %s", numberOfContents - returnedMessage.getContents().size() + 1, numberOfContents);

								userFeedback.dialog(dialogTitle,
										localeStringFactory.fetchResource(R.string.ok_button),
										localeStringFactory.fetchResource(R.string.cancel_button),
										(dialog, which) -> {
											logger.info("Call print content");

											//recursive printing
											print(returnedMessage, printer, consumed, activity);
										},
										(dialog, which) -> {
											logger.info("Receipt copy print cancelled");
											consumed.apply(true);
										}
								);
							});
						},
						throwable1 -> {
							AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
								@Override
								public void call() {
									progressDialog.dismiss();
									userFeedback.shortToast(throwable1.getMessage());
								}
							});
							// Runs on the io thread at once, so consumed may fire before the
							// posted dismissal and toast have run.
							consumed.apply(true);

						},
						() -> {
							//consumed on complete
							AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
									                                                       @Override
									                                                       public void call() {
																		                       progressDialog.dismiss();

									                                                       }
								                                                       }
							);
							// Completion likewise reports true without waiting for the posted
							// dismissal.
							consumed.apply(true);
						});
	}

	/**
	 * Prints the message, observing the results on the main thread.
	 * @param message printed message
	 * @param printer printer service
	 * @param consumed called once printing is finished or failed
	 * @param activity activity the print is bound to
	 */
	public void mainPrint(Message message, Printer printer, Predicate<Boolean> consumed, Activity activity){
		final ProgressDialog progressDialog = new ProgressDialog(activity, 0);
		progressDialog.setMessage("Printing");
		progressDialog.setCancelable(false);

		// bindActivity ties the stream to the activity's lifecycle, and observeOn puts every
		// callback on the main thread.
		AppObservable.bindActivity(activity, printer.printList(message))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> {
					progressDialog.show();
					printer.printList(message);
				})
				.subscribe(
						returnedMessage -> {
							// Already on the main thread, so the dialog is handled directly; a
							// confirmation continues through print, not mainPrint.
							progressDialog.dismiss();
							final Integer numberOfContents = returnedMessage.getNumberOfContents();
							String dialogTitle = String.format("Print %s of %s", numberOfContents - returnedMessage.getContents().size() + 1, numberOfContents);
							userFeedback.dialog(dialogTitle,
									localeStringFactory.fetchResource(R.string.ok_button),
									localeStringFactory.fetchResource(R.string.cancel_button),
									(dialog, which) -> {
										logger.info("Call print content");
										//recursive printing
										print(returnedMessage, printer, consumed, activity);
									},
									(dialog, which) -> {
										logger.info("Receipt copy print cancelled");
										consumed.apply(true);
									}
							);
						},
						throwable1 -> {
							// Errors here show a long toast where print shows a short one.
							AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
								public void call() {
									progressDialog.dismiss();
									userFeedback.longToast(throwable1.getMessage());
								}
							});
							consumed.apply(true);

						},
						() -> {
							progressDialog.dismiss();
							consumed.apply(true);
						}
				);
	}
}
