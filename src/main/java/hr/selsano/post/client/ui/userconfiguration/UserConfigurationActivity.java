/*
 * Lets the user choose a printer, looking the list up from the service and reporting the choice
 * back to it. onStart builds the shared progress dialog, labels the button from the stored printer
 * and wires a click to setPrinter. setPrinter fetches the printers off the main thread and shows
 * them in a dialog. A belt printer first takes the MAC address and name of a chosen Bluetooth
 * device; the choice is then stored and passed to selectPrinter, whose success opens the working
 * screen. Both requests keep their Subscription in a field so onDestroy can unsubscribe them.
 */
package hr.selsano.post.client.ui.userconfiguration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Printer;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.print.PrinterWrapper;
import hr.selsano.post.client.util.userFeedback.BluetoothDeviceWrapper;

import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.user_configuration_layout)
public class UserConfigurationActivity extends RoboCustomActivity {

   @InjectView(R.id.select_printer_button)
   private Button selectPrinterButton;

   private Subscription listPrinterSubscription;
   private Subscription selectPrinterSubscription;

   private ProgressDialog progressDialog;

   private ActionBarMenuHelper actionBarMenuHelper;

   @Inject
   public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
      this.actionBarMenuHelper = actionBarMenuHelper;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The flag stays on the window for as long as this activity is shown.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      // Paired with the unregister in onDestroy, so the activity stops receiving bus events once
      // destroyed.
      eventBus.register(this);
   }


   @Override
   protected void onStart() {
      super.onStart();
      // Recreated on every start and shared by both requests, so it exists before the button
      // listener below can trigger either call.
      progressDialog = postServiceHandler.createProgressDialog(UserConfigurationActivity.this);

      final Optional<PrinterWrapper> selectedPrinter = posPreferences.getSelectedPrinter();

      if(selectedPrinter.isPresent()) {
         // When a printer is already stored, the label comes from that printer's getName, which is
         // handed the localized default button text.
         selectPrinterButton.setText(selectedPrinter.get().getName(localeStringFactory.fetchResource(R.string.select_printer_button)));
      } else {
         selectPrinterButton.setText(localeStringFactory.fetchResource(R.string.select_printer_button));
      }

      selectPrinterButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            setPrinter();
         }
      });

   }

   private void setPrinter() {
      // A stored auth header is a precondition, because Guava's Optional.get throws
      // IllegalStateException when the value is absent; the same header is reused for the later
      // selectPrinter call.
      final String authorization = posPreferences.getUserAuthHeader().get();
      // Kept as a local because inside the nested anonymous callbacks `this` refers to the
      // callback object, not the activity.
      final Activity currentActivity = this;

      // Binding to the activity ties delivery to its lifecycle. The request runs on the io
      // scheduler, and results are observed on the main thread so the dialogs and preference
      // updates run on the UI thread.
      listPrinterSubscription = AppObservable.bindActivity(this, postService.get().listPrinters(authorization))
            .subscribeOn(ioScheduler)
            .observeOn(mainThreadScheduler)
            .doOnSubscribe(new Action0() {
               @Override
               public void call() {
                  postServiceHandler.startProgressDialog(progressDialog);
               }
            }).subscribe(new Action1<List<Printer>>() {
               @Override
               public void call(final List<Printer> printers) {
                  // The list dialog replaces the progress dialog; onCompleted below stops the
                  // progress dialog as well.
                  postServiceHandler.stopProgressDialog(progressDialog);
                  userFeedback.listUnrestrictedDialog(printers, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        // which is the index the user tapped, so it selects the matching entry of
                        // the same printers list the dialog was built from.
                        final PrinterWrapper printerWrapper = new PrinterWrapper(printers.get(which));
                        logger.info("Selected " + printerWrapper.toString());

                        // Belt printers need a paired Bluetooth device before selection; other
                        // printers are stored and sent straight away.
                        if(printerWrapper.isBeltPrinter()){
                           userFeedback.showBluetoothDeviceDialog(new Predicate<BluetoothDeviceWrapper>() {
                              @Override
                              public boolean apply(BluetoothDeviceWrapper bluetoothDeviceWrapper) {
                                 // The device's address and name are copied into the wrapper
                                 // before it is persisted, so the stored printer carries them.
                                 printerWrapper.setMacAddress(bluetoothDeviceWrapper.getMacAdrress());
                                 printerWrapper.setDeviceName(bluetoothDeviceWrapper.getName());
                                 posPreferences.setSelectedPrinter(printerWrapper);
                                 selectPrinter(printerWrapper, currentActivity, authorization);

                                 return false;
                              }
                           });
                        } else {
                           // The printer is stored locally before the server confirms; on success
                           // selectPrinter stores the same wrapper again.
                           posPreferences.setSelectedPrinter(printerWrapper);
                           selectPrinter(printerWrapper, currentActivity, authorization);
                        }
                     }
                  });

               }
         }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
               postServiceHandler.stopProgressDialog(progressDialog);
               userFeedback.error(throwable, R.string.error_fetching_printers);
            }
         }, new Action0() {
            @Override
            public void call() {
               postServiceHandler.stopProgressDialog(progressDialog);
            }
         });
   }

   /**
    * Sends the chosen printer to the service with the same authorization header and reports the
    * outcome; it is reached only from the printer dialog callbacks in setPrinter.
    */
   private void selectPrinter(final PrinterWrapper selectedPrinter, Activity currentActivity, final String authorization) {
      selectPrinterSubscription = AppObservable.bindActivity(currentActivity, postService.get().selectPrinter(authorization, selectedPrinter.getPrinter()))
            .subscribeOn(ioScheduler)
            .observeOn(mainThreadScheduler)
            .doOnSubscribe(new Action0() {
               @Override
               public void call() {
                  postServiceHandler.startProgressDialog(progressDialog);
               }
            })
            .subscribe(
                  new Action1<Message>() {
                     @Override
                     public void call(Message message) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        posPreferences.setSelectedPrinter(selectedPrinter);
                        userFeedback.shortToast(message.getDetails());
                        // Clearing the activity stack means Back from the working screen does not
                        // return here.
                        intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                     }
                  }, new Action1<Throwable>() {
                     @Override
                     public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        // On failure the locally stored choice from setPrinter remains, so
                        // onBackPressed then treats a printer as present.
                        userFeedback.error(throwable, R.string.error_selecting_printer);
                     }
            });
   }


   @Override
   protected void onDestroy() {
      super.onDestroy();
      eventBus.unregister(this);
      // Either field stays null until the user has started that request, hence the checks.
      if (listPrinterSubscription != null) {
         listPrinterSubscription.unsubscribe();
      }
      if (selectPrinterSubscription != null) {
         selectPrinterSubscription.unsubscribe();
      }
   }

   @Override
   public void onBackPressed() {
      // Without a stored printer, Back does not leave normally but logs out, using the stored
      // device IP address and auth header.
      Optional<PrinterWrapper> selectedPrinter = posPreferences.getSelectedPrinter();

      if(selectedPrinter.isPresent()) {
         super.onBackPressed();
      } else {
         actionBarMenuHelper.logout(this, posPreferences.getPosAndroidIpAddress().get(), posPreferences.getUserAuthHeader().get(), postServiceHandler);
      }
   }
}
