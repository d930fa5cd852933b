/*
 * Builds the POS client's configuration screen: choosing the active POS, pinging it, selecting and
 * test-printing a printer, testing the card reader, registering a licence, managing the
 * configuration password, and an advanced menu for the connect timeout, update checks and log
 * upload. onStart fills the views from posPreferences and attaches every click and long-click
 * listener. Almost every listener goes through showEnterPasswordDialog first, and the real action
 * runs in the Predicate passed to it. Network and file work runs as Rx observables subscribed on
 * ioScheduler and observed on mainThreadScheduler, with the shared progressDialog shown while they
 * run. currentPos holds the selected POS between onStart and the edit and delete dialogs.
 */
package hr.selsano.post.client.ui.configuration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.IpAddress;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.PingStatus;
import hr.taltalix.pos.domain.commons.Pos;
import hr.taltalix.pos.domain.commons.Printer;
import hr.taltalix.pos.domain.commons.ServerPath;
import hr.taltalix.pos.domain.commons.builder.DefaultDialogMenuItemBuilder;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.util.DefaultSharingFileHandler;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.ExternalConfiguraionLoader;
import hr.selsano.post.client.util.HashConverter;
import hr.selsano.post.client.util.SharingFileHandler;
import hr.selsano.post.client.util.UrlValidatorFactory;
import hr.selsano.post.client.util.Version;
import hr.selsano.post.client.util.VersionHolder;
import hr.selsano.post.client.util.print.PrinterHelper;
import hr.selsano.post.client.util.print.PrinterWrapper;
import hr.selsano.post.client.util.print.msr.InfoMsrHandler;
import hr.selsano.post.client.util.print.msr.InfoMsrMessageHandler;
import hr.selsano.post.client.util.userFeedback.BluetoothDeviceWrapper;
import hr.selsano.post.client.util.userFeedback.cardReaders.CardReader;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.TestCardReadEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.configuration_layout)
public class ConfigurationActivity extends RoboCustomActivity {

  /**
   * Each constant pairs a label with a flag; the flag is passed to showEnterPasswordDialog as
   * isPasswordProtected, so FALSE runs the action at once and TRUE asks for, or first sets up, the
   * configuration password.
   */
  enum PASSWORD_PROTECTED {
    EDIT_POS("editPos", Boolean.TRUE),
    CHANGE_POS("change pos", Boolean.FALSE),
    QRCODE_SCANNER("pass through", Boolean.FALSE),
    TEST_PRINTER("test printer", Boolean.FALSE),
    SET_PRINTER("set printer", Boolean.FALSE),
    TEST_CARD("test card", Boolean.FALSE),
    CARD_READER_CONFIG("test card config", Boolean.TRUE),
    CHANGE_PASSWORD("change password", Boolean.TRUE),
    RESET_PASSWORD("reset password", Boolean.TRUE),
    REGISTER("register", Boolean.TRUE),
    SHOW_ACT_CODE("show act code", Boolean.FALSE),
    CHANGE_CONNECT_TIMEOUT("change connect timeout", Boolean.TRUE);

    String actionName;
    Boolean isPasswprdProtected;

    PASSWORD_PROTECTED(final String actionName, final Boolean isPasswprdProtected) {
      this.actionName = actionName;
      this.isPasswprdProtected = isPasswprdProtected;
    }

    public Boolean getPasswprdProtected() {
      return isPasswprdProtected;
    }
  }

  /**
   * Passed as the prefilled text of every password dialog, so the password field always opens
   * empty.
   */
  private final String DEFAULT_PASSWORD_DIALOG_HINT = "";

  @Inject
  private IpAddress ipAddress;

  @InjectView(R.id.android_id_viiew)
  private TextView androidIdView;

  @InjectView(R.id.pos_id_view)
  private TextView posIdView;

  @InjectView(R.id.pos_id_button)
  private Button pingPosButton;

  @InjectView(R.id.licence_id_view)
  private TextView licenceIdView;

  @InjectView(R.id.register_button)
  private Button registerButton;

  @InjectView(R.id.qrscanner_checkBox)
  private CheckBox qrCodeScannerCheckBox;

  @InjectView(R.id.change_pass_button)
  private Button changePassButton;

  @InjectView(R.id.test_card_button)
  private Button testCardButton;

  @InjectView(R.id.test_print_button)
  private Button testPrintButton;

  private CardReader cardReader;

  private Version version;

  private DynamicServiceFactory dynamicServiceFactory;

  private UrlValidatorFactory urlValidatorFactory;

  /**
   * Kept so onDestroy can unsubscribe a ping that is still running.
   */
  private Subscription pingStatusSubscription;

  private InfoMsrHandler msrHandler;

  private Subscription listPrinterSubscription;

  private InfoMsrMessageHandler infoMsrMessageHandler;

  /**
   * Recreated on every onStart and shared by the ping, printer list, version check, download and
   * upload flows.
   */
  private ProgressDialog progressDialog;

  /**
   * The POS whose identifier is stored in preferences, looked up in the POS map by
   * configurePosData or set by the POS picker; the edit and delete options act on it.
   */
  private Pos currentPos;


  private ExternalConfiguraionLoader loader;

  private PrinterHelper printerHelper;

  private SharingFileHandler sharingFileHandler;

  /**
   * Dependencies arrive by setter injection; setCardReader and setVersion override setters of the
   * base activity, so the base class gets the same instances.
   */
  @Override
  @Inject
  public void setCardReader(final CardReader cardReader) {
    this.cardReader = cardReader;
  }

  @Override
  @Inject
  public void setVersion(final Version version) {
    this.version = version;
  }

  @Inject
  public void setDynamicServiceFactory(final DynamicServiceFactory dynamicServiceFactory) {
    this.dynamicServiceFactory = dynamicServiceFactory;
  }

  @Inject
  public void setUrlValidatorFactory(final UrlValidatorFactory urlValidatorFactory) {
    this.urlValidatorFactory = urlValidatorFactory;
  }

  @Inject
  public void setMsrHandler(final InfoMsrHandler msrHandler) {
    this.msrHandler = msrHandler;
  }

  @Inject
  public void setInfoMsrMessageHandler(final InfoMsrMessageHandler infoMsrMessageHandler) {
    this.infoMsrMessageHandler = infoMsrMessageHandler;
  }

  @Inject
  public void setLoader(final ExternalConfiguraionLoader loader) {
    this.loader = loader;
  }

  @Inject
  public void setPrinterHelper(final PrinterHelper printerHelper) {
    this.printerHelper = printerHelper;
  }

  @Inject
  public void setSharingFileHandler(final SharingFileHandler sharingFileHandler) {
    this.sharingFileHandler = sharingFileHandler;
  }

  /**
   * Keeps the screen on while configuring, and registers on the event bus so subscriber receives
   * TestCardReadEvent posts.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    eventBus.register(this);
  }

  /**
   * With a stored identifier, the view shows it, currentPos becomes the map entry for it (null if
   * the map has no such key), and ping is enabled. Without one, the view is blank and ping is
   * disabled, so getPosId then returns "".
   */
  private void configurePosData() {
    if (posPreferences.getPosIdentifier().isPresent()) {
      String posIdentifier = posPreferences.getPosIdentifier().or("");
      posIdView.setText(posIdentifier);
      currentPos = posPreferences.getPos().get(posIdentifier);
      pingPosButton.setEnabled(true);
    } else {
      posIdView.setText("");
      pingPosButton.setEnabled(false);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    progressDialog = postServiceHandler.createProgressDialog(ConfigurationActivity.this);
    configurePosData();
    qrCodeScannerCheckBox.setChecked(posPreferences.getIsQrcodeScannerEnabled());
    qrCodeScannerCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // QRCODE_SCANNER is not protected, so the predicate gets true at once. By the time onClick
        // runs, the checkbox has already toggled itself, so the new checked state is what gets
        // saved.
        showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.QRCODE_SCANNER.getPasswprdProtected(), new Predicate<Boolean>() {
          @Override
          public boolean apply(Boolean input) {
            if (input) {
              final Boolean inverseChecked = qrCodeScannerCheckBox.isChecked();
              qrCodeScannerCheckBox.setChecked(inverseChecked);
              posPreferences.setIsQrcodeScannerEnabled(inverseChecked);
            }
            return true;
          }
        });
      }
    });
    // Label is the selected printer's name, or the generic select-printer text when none is saved.
    testPrintButton.setText(getTestPrinterName());
    // A short press opens the printer picker (setPrinter), not a test print. It needs a POS
    // address first; isPosSet shows its own error when one is missing.
    testPrintButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isPosSet()) {
          showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.TEST_PRINTER.isPasswprdProtected, new Predicate<Boolean>() {
            @Override
            public boolean apply(Boolean input) {
              setPrinter();
              return false;
            }
          });

        }
      }
    });

    // A long press prints the test page, but only when the saved printer is a belt printer; any
    // other printer or no printer only gets an info message.
    testPrintButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        Optional<PrinterWrapper> selectedPrinter = posPreferences.getSelectedPrinter();
        if (selectedPrinter.isPresent() && selectedPrinter.get().isBeltPrinter()) {
          showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.SET_PRINTER.isPasswprdProtected, new Predicate<Boolean>() {
            @Override
            public boolean apply(Boolean input) {
              testPrinter();
              return true;
            }
          });
        } else {
          userFeedback.info(R.string.printer_test_not_allowed);
        }
        return true;
      }
    });

    pingPosButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        testPingStatus();
      }
    });

    // A long press opens the advanced menu, which is password protected because
    // CHANGE_CONNECT_TIMEOUT is TRUE.
    pingPosButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.CHANGE_CONNECT_TIMEOUT.isPasswprdProtected, new Predicate<Boolean>() {
          @Override
          public boolean apply(final Boolean aBoolean) {
            return showAdvancedMenuDialog();
          }
        });
        return true;
      }
    });

    // Captured so the anonymous listeners can give the card reader an Activity rather than the
    // listener object.
    final Activity activity = this;

    testCardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.TEST_CARD.isPasswprdProtected, new Predicate<Boolean>() {
          @Override
          public boolean apply(final Boolean aBoolean) {
            // The callback reports success or failure from the track data. A TestCardReadEvent is
            // also handed to the reader, and a successful read that is posted on the event bus
            // reaches subscriber below.
            cardReader.readCard(new Predicate<TrackDataStringWrapper>() {
              @Override
              public boolean apply(final TrackDataStringWrapper trackDataStringWrapper) {
                if (trackDataStringWrapper.isCardReadSuccessfully()) {
                  logger.info("Card reader test ----> success");
                  userFeedback.info(R.string.card_reader_test_success);
                } else {
                  userFeedback.info(R.string.card_reader_test_failure);
                }
                return false;
              }
            }, activity, TestCardReadEvent.create());
            return false;
          }
        });


      }
    });

    testCardButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.CARD_READER_CONFIG.isPasswprdProtected, new Predicate<Boolean>() {
          @Override
          public boolean apply(Boolean aBoolean) {
            // Behind the password, opens the prompt for the card reader's reverse chunk size; the
            // Boolean result is ignored here.
            getCardReaderReverseSizeListener();
            return true;
          }
        });
        return true;
      }
    });


    // A long press edits POS configurations behind the password. A short press falls back to it
    // when there are no POS entries, so the first POS is always created this way.
    posIdView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(final View v) {
        showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.EDIT_POS.getPasswprdProtected(), new Predicate<Boolean>() {
          @Override
          public boolean apply(final Boolean input) {
            if (input) {
              showPosConfigurationDialog();
            }

            return true;
          }
        });

        return true;
      }
    });

    posIdView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // An empty map means nothing to pick, so performLongClick sends the user straight to the
        // configuration flow.
        if (getPosMap().isEmpty()) {
          posIdView.performLongClick();
        } else {
          showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.CHANGE_POS.getPasswprdProtected(), new Predicate<Boolean>() {
            @Override
            public boolean apply(final Boolean input) {
              if (input) {
                // which indexes menuNames, which is built from a separate getPosMap call, so the
                // dialog must list the keys in the same order for the chosen name to match the
                // picked row.
                final List<String> menuNames = Lists.newArrayList(getPosMap().keySet());
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    currentPos = getPosMap().get(menuNames.get(which));
                    posPreferences.setPosIdentifier(currentPos.getPosId());
                    posIdView.setText(menuNames.get(which));
                    // Rerunning onStart refreshes the ping button, labels and currentPos for the
                    // newly selected POS.
                    onStart();
                  }
                };

                userFeedback.listUnrestrictedDialog(getPosMap().keySet(), onClickListener);
              }
              return true;
            }
          });
        }

      }


    });

    changePassButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Captured before the first dialog because that dialog can itself store a password and
        // change getConfAuth. Example: with a password set, the first call checks the old one, and
        // the second call, showEnterPasswordDialog(false, true, ...), takes the initialisation
        // branch and asks for the new one twice. With none set, the first call already
        // initialises, and the second call gets isPasswordProtected false and reports success at
        // once.
        final Boolean passwordExist = posPreferences.getConfAuth().isPresent();
        showEnterPasswordDialog(passwordExist, PASSWORD_PROTECTED.CHANGE_PASSWORD.getPasswprdProtected(), new Predicate<Boolean>() {
          @Override
          public boolean apply(final Boolean input) {
            if (input) {
              showEnterPasswordDialog(false, passwordExist, new Predicate<Boolean>() {
                @Override
                public boolean apply(final Boolean input) {
                  if (input) {
                    userFeedback.shortToast(localeStringFactory.fetchResource(R.string.password_conf_changed_msg));
                  }
                  return true;
                }
              });
            }
            return true;
          }
        });

      }
    });

    changePassButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {

        // Recovery path for a forgotten password. The dialog is prefilled with the current time,
        // and the entered code is checked by HashConverter against the device's Android ID. On
        // success, RESET_PASSWORD is TRUE and passwordExist is false, so the user is asked to set
        // a new password twice.
        Long currentTime = HashConverter.getSystemCurrentTime();

        userFeedback.showEnterPasswordDialog(true, R.string.password_conf_temp_dialog_title, R.string.password_conf_temp_dialog_msg, String.valueOf(currentTime), new Predicate<String>() {
          @Override
          public boolean apply(String input) {
            if (HashConverter.testTemporarelyConfCode(input, posPreferences.getAndroidId())) {
              showEnterPasswordDialog(false, PASSWORD_PROTECTED.RESET_PASSWORD.isPasswprdProtected, new Predicate<Boolean>() {
                @Override
                public boolean apply(Boolean input) {
                  return false;
                }
              });
            } else {
              userFeedback.shortToast(localeStringFactory.fetchResource(R.string.password_conf_failed));
            }
            return false;
          }
        });

        return true;
      }
    });


    // The hint marks an already registered licence; the text field itself stays empty so that a
    // new code can be typed in.
    if (posPreferences.checkLicence(posPreferences.getLicenceId())) {
      licenceIdView.setHint(R.string.licence_registered_hint);
    }

    registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.REGISTER.getPasswprdProtected(), new Predicate<Boolean>() {
          @Override
          public boolean apply(Boolean input) {
            if (input) {
              insertNewLicenseCode();
            }
            return true;
          }
        });

      }
    });

    // A long press shows the stored licence ID after the password check, or a missing-licence
    // message when it is null or empty.
    registerButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        showEnterPasswordDialog(posPreferences.getConfAuth().isPresent(), PASSWORD_PROTECTED.SHOW_ACT_CODE.getPasswprdProtected(), new Predicate<Boolean>() {
          @Override
          public boolean apply(Boolean input) {
            if (input) {
              if (!Strings.isNullOrEmpty(posPreferences.getLicenceId())) {
                userFeedback.info(localeStringFactory.fetchResource(R.string.licence_info) + posPreferences.getLicenceId());
              } else {
                userFeedback.info(R.string.missing_licence);
              }
            }
            return true;
          }
        });
        return true;
      }
    });

    // The Android ID is shown but locked against input, focus and editing; it is the key for
    // activation codes, log zip names and temporary password codes.
    androidIdView.setText(posPreferences.getAndroidId());
    androidIdView.setRawInputType(InputType.TYPE_NULL);
    androidIdView.setFocusable(false);
    androidIdView.setEnabled(false);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result for request code 1 that comes back RESULT_OK with data shows its "scannedData"
    // extra as an info message; any other result is ignored.
    super.onActivityResult(requestCode, resultCode, data);
    // Check which request we're responding to
    if (requestCode == 1) {
      // Make sure the request was successful
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          String scannedData = data.getStringExtra("scannedData");
          userFeedback.info(scannedData);
        }
      }

    }
  }

  /**
   * Prefilled with the stored chunk size. Empty input leaves it unchanged; otherwise the text goes
   * through Integer.valueOf, so "16" stores 16, and the localized confirmation is logged and
   * toasted. Always returns true, and the caller ignores it.
   */
  private Boolean getCardReaderReverseSizeListener() {
    userFeedback.showEnterPasswordDialog(true, R.string.card_reader_reverse_chunk_size_title, R.string.card_reader_reverse_chunk_size_msg, posPreferences.getCardReaderReverseChunkSize().toString(), new Predicate<String>() {
      @Override
      public boolean apply(String enteredValue) {
        if (!Strings.isNullOrEmpty(enteredValue)) {
          final Integer reverseChunkSize = Integer.valueOf(enteredValue);
          final String setReverseChunkSizeText = localeStringFactory.fetchResource(R.string.card_reader_reverse_chunk_conf_msg, reverseChunkSize);
          posPreferences.setCardReaderReverseChunkSize(reverseChunkSize);
          logger.info(setReverseChunkSizeText);
          userFeedback.longToast(setReverseChunkSizeText);
        }
        return false;
      }
    });
    return true;
  }

  /**
   * The three items are listed in the order built, so `which` 0, 1 and 2 map to timeout, version
   * check and log upload through performClick. The false result becomes the password predicate's
   * return value.
   */
  private Boolean showAdvancedMenuDialog() {
    final DefaultDialogMenuItemBuilder timeoutSetter = DefaultDialogMenuItemBuilder.createMenuItem(getTimeoutSetterClickListener(), localeStringFactory.fetchResource(R.string.context_menu_set_timeout));
    final DefaultDialogMenuItemBuilder checkVersion = DefaultDialogMenuItemBuilder.createMenuItem(getCheckVersionClickListener(), localeStringFactory.fetchResource(R.string.context_menu_check_version));
    final DefaultDialogMenuItemBuilder saveLogs = DefaultDialogMenuItemBuilder.createMenuItem(getSaveLogsClickListener(), localeStringFactory.fetchResource(R.string.context_menu_save_logs));

    final List<DefaultDialogMenuItemBuilder> menuItems = DefaultDialogMenuItemBuilder.createMenuList(timeoutSetter, checkVersion, saveLogs);

    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        menuItems.get(which).performClick();
      }
    };

    userFeedback.listUnrestrictedDialog(menuItems, dialogClickListener);
    return false;
  }

  private DefaultDialogMenuItemBuilder.ClickListener getTimeoutSetterClickListener() {

    return new DefaultDialogMenuItemBuilder.ClickListener() {
      @Override
      public void execute() {
        // Same pattern as the chunk-size prompt, but the confirmation is a plural resource, with
        // the timeout used both to choose the plural form and as the format argument; "30" stores
        // 30.
        userFeedback.showEnterPasswordDialog(true, R.string.connect_timeout_dialog_title, R.string.connect_timeout_dialog_msg, posPreferences.getConnectTimeOut().toString(), new Predicate<String>() {
          @Override
          public boolean apply(String enteredValue) {
            if (!Strings.isNullOrEmpty(enteredValue)) {
              final Integer connectTimeout = Integer.valueOf(enteredValue);
              final String setConnectTimeoutText = localeStringFactory.fetchPlural(R.plurals.connect_time_conf_msg, connectTimeout, connectTimeout);
              posPreferences.setConnectTimeOut(connectTimeout);
              logger.info(setConnectTimeoutText);
              userFeedback.longToast(setConnectTimeoutText);
            }
            return false;
          }
        });
      }
    };
  }

  private DefaultDialogMenuItemBuilder.ClickListener getCheckVersionClickListener() {
    return new DefaultDialogMenuItemBuilder.ClickListener() {
      @Override
      public void execute() {
        // Asks the server for its download path first, then checks for newer APKs there.
        getServerPath(new Predicate<ServerPath>() {
          @Override
          public boolean apply(ServerPath serverPath) {
            checkVersion(serverPath);
            return false;
          }
        });
      }
    };
  }

  private DefaultDialogMenuItemBuilder.ClickListener getSaveLogsClickListener() {
    return new DefaultDialogMenuItemBuilder.ClickListener() {
      @Override
      public void execute() {
        getServerPath(new Predicate<ServerPath>() {
          @Override
          public boolean apply(ServerPath serverPath) {
            // Requires a stored POS identifier; Guava's Optional.get throws when it is absent.
            // That identifier is the zip name prefix.
            zipLogs(serverPath, posPreferences.getPosIdentifier().get());
            return false;
          }
        });
      }
    };
  }

  /**
   * Fetches the ServerPath through postServiceHandler, hands every emitted value to callback, and
   * reports errors with the HTTP service message. The start and complete actions do nothing.
   */
  private void getServerPath(final Predicate<ServerPath> callback) {
    postServiceHandler.handlePostService(postService.get().getServerPath(), this, Boolean.TRUE, new Action0() {
      @Override
      public void call() {
        //Empty
      }
    }, new Action1<ServerPath>() {
      @Override
      public void call(ServerPath serverPath) {
        logger.info("ServerPath --> " + serverPath.getServerPath());
        callback.apply(serverPath);
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        userFeedback.error(throwable, R.string.error_http_service);
      }
    }, new Action0() {
      @Override
      public void call() {
        //Empty
      }
    });


  }

  private void checkVersion(final ServerPath downloadPath) {

    // Starts from the installed version, so only names strictly newer than it can replace it.
    final VersionHolder mostRecentVersion = VersionHolder.createCurrent(version.getVersionName());

    // Each emitted file name is parsed as a version. onBackpressureBuffer(1000) queues up to 1000
    // names for the main thread; in RxJava 1 an overflow beyond that ends the stream with an
    // error.
    sharingFileHandler.getFileNames(downloadPath, Boolean.TRUE)
        .onBackpressureBuffer(1000L)
        .subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            progressDialog.show();
          }
        }).subscribe(new Action1<String>() {
      @Override
      public void call(final String fileName) {
        final VersionHolder testVersion = VersionHolder.create(fileName);
        // compareTo returning -1 means the held version is older. Example: installed 1.2 and names
        // 1.3 then 1.1; 1.3 replaces 1.2 and records the server path plus "1.3" file name, and 1.1
        // compares higher and is skipped.
        if (mostRecentVersion.compareTo(testVersion) == -1) {
          mostRecentVersion.replaceVersions(testVersion);
          mostRecentVersion.setFileName(DefaultSharingFileHandler.validateUrl(downloadPath.getServerPath()) + fileName);
        }
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(final Throwable throwable) {
        progressDialog.hide();
        userFeedback.error(throwable, R.string.error_network_server_access);
      }
    }, new Action0() {
      @Override
      public void call() {
        progressDialog.hide();
        // Only on completion, after every name has been compared, is the user told the result.
        informAboutVersions(mostRecentVersion, downloadPath);
      }
    });
  }

  private void informAboutVersions(final VersionHolder mostRecentVersion, final ServerPath serverPath) {
    // IsInstalled on the holder chooses between the no-update message and an offer; confirming the
    // offer downloads the file name recorded in checkVersion.
    if (mostRecentVersion.IsInstalled()) {
      userFeedback.info(localeStringFactory.fetchResource(R.string.check_version_newer_not_found));
    } else {
      userFeedback.dialog(localeStringFactory.fetchResource(R.string.check_version_newer_found, mostRecentVersion), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          downloadAndInstallVersion(mostRecentVersion.getFileName(), serverPath);
        }
      });
    }
  }

  private void downloadAndInstallVersion(final String downloadPath, final ServerPath serverPath) {

    // The full file URL travels to the download inside serverPath's payload holder; the file is
    // saved as "post.apk".
    serverPath.setPayloadHolder(downloadPath);
    final Activity activity = this;
    sharingFileHandler.download(serverPath, "post.apk")
        .subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            progressDialog.show();
          }
        }).subscribe(new Action1<File>() {
      @Override
      public void call(File file) {
        // The APK is installed only when it passes the package name and signature check; otherwise
        // the path is logged and a server access error is shown. The progress dialog stays up
        // until completion or error.
        if (isSignedAsInstalledApp(file)) {
          installApk(file, activity);
        } else {
          logger.error("Downloaded package does not match the installed application: " + file.getAbsolutePath());
          userFeedback.error(R.string.error_network_server_access);
        }
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(final Throwable throwable) {
        progressDialog.hide();
        userFeedback.error(throwable, R.string.error_network_server_access);
      }
    }, new Action0() {
      @Override
      public void call() {
        progressDialog.hide();
      }
    });

  }

  /**
   * Reads the signatures of the downloaded archive and rejects it when it cannot be parsed,
   * carries no signatures, or declares another package name. Then Arrays.equals compares it with
   * the installed app's signatures element by element and in order, so a different signer or a
   * different number of signatures returns false. If the installed package cannot be found, the
   * result is false too.
   */
  private boolean isSignedAsInstalledApp(final File apk) {
    final PackageManager packageManager = getPackageManager();
    final PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
        || !getPackageName().equals(archiveInfo.packageName)) {
      return false;
    }
    try {
      final PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private void installApk(final File file, final Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      final Uri contentUri = FileProvider.getUriForFile(context, "hr.selsano.post.client.provider", file);
      final Intent install = new Intent(Intent.ACTION_VIEW);
      install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
      install.setData(contentUri);
      context.startActivity(install);
    } else {
      final Intent installIntent = new Intent(Intent.ACTION_VIEW);
      final Uri uri = Uri.fromFile(file);
      installIntent.setDataAndType(uri,
              "application/vnd.android.package-archive");
      installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(installIntent);
    }
  }

  private void zipLogs(final ServerPath serverPath, final String pref) {
    // The zip is written to the external storage root, and the sources are the current log and its
    // five rotated copies in the app's private .logs folder.
    final File root = Environment.getExternalStorageDirectory();
    final String logFilesRoot = getFilesDir() + File.separator + ".logs" + File.separator;

    final File dir = new File(root.getAbsolutePath());
    final String fileName = logFilesRoot + "post.log";
    final String fileName1 = logFilesRoot + "post.log.1";
    final String fileName2 = logFilesRoot + "post.log.2";
    final String fileName3 = logFilesRoot + "post.log.3";
    final String fileName4 = logFilesRoot + "post.log.4";
    final String fileName5 = logFilesRoot + "post.log.5";

    final SimpleDateFormat fileNameFormat = new SimpleDateFormat("ddMMyyyy-HHmmss");
    final String currentTime = fileNameFormat.format(new Date());

    // The name is the prefix, Android ID and time in ddMMyyyy-HHmmss form, joined by underscores,
    // so uploads from different devices and times do not collide.
    final String zipFileName = pref + "_" + posPreferences.getAndroidId() + "_" + currentTime;

    sharingFileHandler.zipFiles(dir + File.separator + zipFileName, pref + "LOG_ZIP_PASSWORD_PLACEHOLDER", fileName, fileName1, fileName2, fileName3, fileName4, fileName5)
            .subscribeOn(ioScheduler)
            .observeOn(mainThreadScheduler)
            .subscribe(new Action1<File>() {
              @Override
              public void call(File file) {
                // The finished zip is uploaded into the "logs" directory on the server. Zip errors
                // and completion give no feedback here.
                uploadFile(serverPath, file, "logs");
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                //Empty
              }
            }, new Action0() {
              @Override
              public void call() {
                //Empty
              }
            });

  }

  /**
   * Shows progress on subscribe. The server's string replies are ignored; an error shows the
   * network message, and completion shows the saved-logs message.
   */
  private void uploadFile(final ServerPath serverPath, final File file, final String... urlDirectories) {
    sharingFileHandler.uploadFile(serverPath, file, urlDirectories)
            .observeOn(mainThreadScheduler)
            .subscribeOn(ioScheduler)
            .doOnSubscribe(new Action0() {
              @Override
              public void call() {
                progressDialog.show();
              }
            })
            .subscribe(new Action1<String>() {
              @Override
              public void call(String s) {
                //Empty
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(final Throwable throwable) {
                progressDialog.hide();
                userFeedback.error(throwable, R.string.error_network_server_access);
              }
            }, new Action0() {
              @Override
              public void call() {
                progressDialog.hide();
                userFeedback.info("Logovi su spremljeni na server");
              }
            });
  }

  /**
   * Called by the Guava EventBus for each TestCardReadEvent posted while this activity is
   * registered, which gives a success message apart from readCard's own callback.
   */
  @Subscribe
  public void subscriber(final TestCardReadEvent event) {
    logger.info(" -- - -- --  -card read seccessfully " + event.getCardId());
    userFeedback.info(R.string.card_reader_test_success);
  }

  /**
   * bindActivity ties the printer list request to this activity's lifecycle. The fetched printers
   * are shown in a list, and `which` indexes the same list.
   */
  private void setPrinter() {
    //noinspection unchecked
    listPrinterSubscription = AppObservable.bindActivity(this, postService.get().listPrinters())
        .subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            postServiceHandler.startProgressDialog(progressDialog);
          }
        })
        .subscribe(new Action1<List<Printer>>() {
          @Override
          public void call(final List<Printer> printers) {
            postServiceHandler.stopProgressDialog(progressDialog);
            userFeedback.listUnrestrictedDialog(printers, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which) {
                final PrinterWrapper printerWrapper = new PrinterWrapper(printers.get(which));
                logger.info("Selected " + printerWrapper.getName(localeStringFactory.fetchResource(R.string.select_printer_button)));

                // A belt printer also needs a paired Bluetooth device; its MAC address and name
                // are copied into the wrapper before it is saved. Other printers are saved at
                // once, and in both cases the button shows the new printer name.
                if (printerWrapper.isBeltPrinter()) {
                  userFeedback.showBluetoothDeviceDialog(new Predicate<BluetoothDeviceWrapper>() {
                    @Override
                    public boolean apply(final BluetoothDeviceWrapper device) {
                      printerWrapper.setMacAddress(device.getMacAdrress());
                      printerWrapper.setDeviceName(device.getName());
                      posPreferences.setSelectedPrinter(printerWrapper);
                      testPrintButton.setText(printerWrapper.getName(localeStringFactory.fetchResource(R.string.select_printer_button)));
                      return false;
                    }
                  });
                } else {
                  posPreferences.setSelectedPrinter(printerWrapper);
                  testPrintButton.setText(printerWrapper.getName(localeStringFactory.fetchResource(R.string.select_printer_button)));
                }
              }
            });
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(final Throwable throwable) {
            postServiceHandler.stopProgressDialog(progressDialog);
            userFeedback.error(throwable, R.string.error_fetching_printers);
          }
        });

  }

  private String getTestPrinterName() {
    final Optional<PrinterWrapper> printer = posPreferences.getSelectedPrinter();
    return printer.isPresent() ? printer.get().getName(localeStringFactory.fetchResource(R.string.select_printer_button)) : localeStringFactory.fetchResource(R.string.select_printer_button);
  }

  /**
   * An empty licence field means the code comes from the external activation code map via the
   * device ID; failures there are logged and shown using the exception message. A typed code is
   * registered directly.
   */
  private void insertNewLicenseCode() {
    if (licenceIdView.getText().toString().equals("")) {
      try {
        browseClickListener();
      } catch (Exception e) {
        logger.error("Error -> " + e.getMessage());
        userFeedback.error(e.getMessage());
      }
    } else {
      insertedCodeListener();
    }
  }


  private void showPosConfigurationDialog() {

    final List<String> menuNames = Lists.newArrayList(
        localeStringFactory.fetchResource(R.string.pos_configuration_menu_new),
        localeStringFactory.fetchResource(R.string.pos_configuration_menu_edit),
        localeStringFactory.fetchResource(R.string.pos_configuration_menu_delete));

    // Edit and delete are offered only when the stored identifier exists in the POS map. Otherwise
    // the new-POS screen opens directly.
    if (posPreferences.getPosIdentifier().isPresent() && getPosMap().containsKey(posPreferences.getPosIdentifier().get())) {

      final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // Index 2 is delete. Indexes 0 (new) and 1 (edit) are passed unchanged as the "opcija"
          // extra, so the menu order must match what PosConfigurationActivity expects.
          if (which == 2) {
            deletePosConfiguration(currentPos);
          } else {
            Intent intent = intentFactory.createIntentParametrized(PosConfigurationActivity.class,
                "opcija", which, "selected", currentPos);
            intentFactory.startActivityFromIntent(intent);
          }
        }
      };
      userFeedback.listUnrestrictedDialog(menuNames, onClickListener);
    } else {
      Intent intent = intentFactory.createIntentParametrized(PosConfigurationActivity.class,
          "opcija", PosConfigurationActivity.NEW_POS, "selected", currentPos);
      intentFactory.startActivityFromIntent(intent);
    }
  }

  /**
   * Every path calls passwordCorrect only when access is granted, except a mismatched second entry
   * during setup, which calls it with false. A wrong existing password only shows a toast, and the
   * callback is never run. Stored and entered passwords are compared as SHA-1 hashes.
   */
  private void showEnterPasswordDialog(final Boolean passwordExist, final Boolean isPasswordProtected, final Predicate<Boolean> passwordCorrect) {

    if (!isPasswordProtected) {
      passwordCorrect.apply(true);
    } else if (passwordExist) {
      // A stored hash of the empty string counts as no password, so access is granted without a
      // prompt.
      if (isPasswordBlank()) {
        passwordCorrect.apply(true);
      } else {
        userFeedback.showEnterPasswordDialog(false, R.string.password_conf_dialog_title, R.string.password_conf_dialog_msg, DEFAULT_PASSWORD_DIALOG_HINT, new Predicate<String>() {
          @Override
          public boolean apply(final String input) {
            final String passHash = HashConverter.sha1Hash(input);
            if (checkConfAuthPass(passHash)) {
              passwordCorrect.apply(true);
            } else {
              userFeedback.shortToast(localeStringFactory.fetchResource(R.string.password_conf_failed));
            }
            return true;
          }
        });
      }

    } else {
      // No password is stored yet: the user enters one twice, and only a matching pair is hashed
      // and saved before access is granted.
      userFeedback.showEnterPasswordDialog(false, R.string.password_conf_initialize_title, R.string.password_conf_dialog_initialize_msg, DEFAULT_PASSWORD_DIALOG_HINT, new Predicate<String>() {
        @Override
        public boolean apply(final String firstPassword) {
          userFeedback.showEnterPasswordDialog(false, R.string.password_conf_initialize_title, R.string.password_conf_init_reentry_dialog_msg, DEFAULT_PASSWORD_DIALOG_HINT, new Predicate<String>() {
            @Override
            public boolean apply(final String input) {
              if (firstPassword.equals(input)) {
                final String passHash = HashConverter.sha1Hash(input);
                posPreferences.setConfAuth(passHash);
                passwordCorrect.apply(true);
              } else {
                userFeedback.shortToast(localeStringFactory.fetchResource(R.string.password_conf_failed));
                passwordCorrect.apply(false);
              }
              return false;
            }
          });
          return false;
        }
      });
    }
  }

  /**
   * Opens the configuration screen in new-POS mode without the "selected" extra that
   * showPosConfigurationDialog sends.
   */
  private void goDirectlyToNewPos() {
    Intent intent = intentFactory.createIntentParametrized(PosConfigurationActivity.class,
        "opcija", PosConfigurationActivity.NEW_POS);
    intentFactory.startActivityFromIntent(intent);
  }

  /**
   * True only when a password hash is stored and it equals the SHA-1 hash of an empty input.
   */
  private Boolean isPasswordBlank() {
    final Optional<String> pass = posPreferences.getConfAuth();
    return pass.isPresent() ? posPreferences.getConfAuth().get().equals(HashConverter.sha1Hash("")) : Boolean.FALSE;
  }


  private void insertedCodeListener() {
    licenseApp(licenceIdView.getText().toString());
  }

  /**
   * Expects a stored password hash; it is called only on the branch where getConfAuth was present.
   */
  private Boolean checkConfAuthPass(final String password) {
    return posPreferences.getConfAuth().get().equals(password);
  }

  /**
   * Both failures throw a plain Exception with a localized message that insertNewLicenseCode
   * displays: one when the activation code file cannot be loaded, one when it has no entry for
   * this Android ID.
   */
  private void browseClickListener() throws Exception {
    final Optional<Map<String, String>> actCodes = loader.deserializeActCodeMap();
    if (!actCodes.isPresent()) {
      throw new Exception(localeStringFactory.fetchResource(R.string.error_post_conf_not_found, "postActivationCode"));
    }

    Map<String, String> actCodeMap = actCodes.get();
    final String androidId = posPreferences.getAndroidId();

    if (!actCodeMap.containsKey(androidId)) {
      throw new Exception(localeStringFactory.fetchResource(R.string.error_imei_code_not_found));
    }

    licenseApp(actCodeMap.get(androidId));
  }

  private Map<String, Pos> getPosMap() {
    return posPreferences.getPos();
  }

  private void deletePosConfiguration(final Pos pos) {

    // Runs only after the user confirms. The title is set from the identifier before it is
    // cleared, and onStart then resets the POS view and disables ping.
    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        if (posPreferences.removePosConfiguration(pos.getPosId().get())) {
          final String successMessage = localeStringFactory.fetchResource(R.string.pos_configuration_delete_success_message);
          userFeedback.shortToast(successMessage);
          setActionBarTitle("POS " + posPreferences.getPosIdentifier().or(""));
          posPreferences.setPosIdentifier(Optional.<String>absent());
          onStart();
        } else {
          userFeedback.error(R.string.pos_configuration_delete_failed_message);
        }
      }
    };

    final String message = localeStringFactory.fetchResource(R.string.pos_configuration_delete_conf_message);

    userFeedback.dialog(message, onClickListener);
  }

  private boolean isIpAddressValid(final String ipAddress) {
    return urlValidatorFactory.create().isValid(ipAddress);
  }

  /**
   * The code is checked only after the user confirms the register dialog. A valid one is stored
   * and the hint shows it is registered; an invalid one clears the stored licence ID and restores
   * the plain hint. The text field is emptied in both cases.
   */
  private void licenseApp(final String licenceId) {

    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        if (posPreferences.checkLicence(licenceId)) {
          posPreferences.setLicenceId(licenceId);
          userFeedback.success(localeStringFactory.fetchResource(R.string.licence_register_success));
          licenceIdView.setText("");
          licenceIdView.setHint(R.string.licence_registered_hint);
        } else {
          userFeedback.error(R.string.invalid_licence);
          posPreferences.setLicenceId("");
          licenceIdView.setText("");
          licenceIdView.setHint(R.string.licence_hint);
        }
      }
    };

    final String message = localeStringFactory.fetchResource(R.string.register_message);

    userFeedback.dialog(message, onClickListener);
  }

  /**
   * Needs a stored POS address that passes the URL validator. A service is then built for that
   * address, so the ping reaches the POS itself rather than the default server, and the
   * subscription is kept for onDestroy.
   */
  public void testPingStatus() {

    if (isPosSet()) {
      final String httpAddress = posPreferences.getPosAndroidIpAddress().or("");

      if (!urlValidatorFactory.create().isValid(httpAddress)) {
        userFeedback.error(R.string.error_invalid_ip_address);
      } else {
        final PostService service = dynamicServiceFactory.createService(httpAddress, PostService.class);
        final Observable<PingStatus> observable = service.pingStatus();
        pingStatusSubscription = AppObservable.bindActivity(this, observable).subscribeOn(ioScheduler)
            .observeOn(mainThreadScheduler)
            .doOnSubscribe(new Action0() {
              @Override
              public void call() {
                postServiceHandler.startProgressDialog(progressDialog);
              }
            })
            .subscribe(new Action1<PingStatus>() {
              @Override
              public void call(PingStatus pingStatus) {
                postServiceHandler.stopProgressDialog(progressDialog);
                final String successMessage = localeStringFactory.fetchResource(R.string.success_server_ping);
                userFeedback.success(successMessage);
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                postServiceHandler.stopProgressDialog(progressDialog);
                userFeedback.error(throwable, R.string.error_server_ping);
              }
            });
      }
    }

  }

  /**
   * Has a side effect: a missing POS address shows an error before it returns false.
   */
  private boolean isPosSet() {
    boolean isSet = true;
    if (!posPreferences.getPosAndroidIpAddress().isPresent()) {
      userFeedback.error(R.string.error_missing_url_pos_id);
      isSet = false;
    }
    return isSet;
  }


  @Override
  protected void onDestroy() {
    // Stops a ping still in flight so its callbacks cannot touch the views after destruction, and
    // releases the MSR handler.
    super.onDestroy();
    if (pingStatusSubscription != null) {
      pingStatusSubscription.unsubscribe();
    }
    if (msrHandler != null) {
      msrHandler.destroy();
    }

  }

  private void testPrinter() {
    // Falls back to " - " so the test page still has a POS line when no POS is selected.
    final String posIdentifier = posPreferences.getPosIdentifier().or(" - ");
    final StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("POSt test print info").append("\n")
            .append("\n");

    stringBuilder.append("*******************************").append("\n")
            .append("\n");

    stringBuilder.append("IMEI CODE   - ").append(posPreferences.getAndroidId()).append("\n")
            .append("\n");

    stringBuilder.append("POS ID      - ").append(posIdentifier).append("\n")
            .append("\n");

    stringBuilder.append("APP VERSION - ").append(version.getVersionName()).append("\n")
            .append("\n");

    stringBuilder.append("-------------------------------").append("\n")
            .append("\n");

    stringBuilder.append("-- DENSITY  - ").append(posPreferences.getDensity()).append("\n")
            .append("\n");

    stringBuilder.append("-- WIDTH    - ").append(posPreferences.getWidth()).append("\n")
            .append("\n");

    stringBuilder.append("-- HEIGHT   - ").append(posPreferences.getHeight()).append("\n")
            .append("\n");

    stringBuilder.append("-------------------------------").append("\n")
            .append("\n");

    stringBuilder.append("*******************************").append("\n")
            .append("\n");

    stringBuilder.append("Test encoding -----------------").append("\n")
            .append("\n");

    // The accented Latin letters, written as Unicode escapes, show whether the printer renders
    // that character set.
    stringBuilder.append("\u010C\u010D \u0106\u0107 \u0110\u0111 \u0160\u0161 \u017D\u017E ----------------").append("\n")
            .append("\n");

    stringBuilder.append("*******************************").append("\n")
            .append("\n");

    // Only success is logged; failures are left to printerHelper.
    printerHelper.print(Message.createTestPrintMessage(200, stringBuilder.toString()), printer, new Predicate<Boolean>() {
      @Override
      public boolean apply(final Boolean input) {
        logger.info("Test printer ---> success");
        return false;
      }
    }, this);
  }

  public TextView getPosIdView() {
    return posIdView;
  }

  public Button getPingPosButton() {
    return pingPosButton;
  }

  /**
   * Returns the displayed text, which is "" when no POS is selected.
   */
  public String getPosId() {
    return posIdView.getText().toString();
  }

  public TextView getLicenceIdView() {
    return licenceIdView;
  }

  public Button getRegisterButton() {
    return registerButton;
  }

  public Button getChangePassButton() {
    return changePassButton;
  }

  public Button getTestCardButton() {
    return testCardButton;
  }

  public Button getTestPrintButton() {
    return testPrintButton;
  }

  public InfoMsrHandler getMsrHandler() {
    return msrHandler;
  }
}
