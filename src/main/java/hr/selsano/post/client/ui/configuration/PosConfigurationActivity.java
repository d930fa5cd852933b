/*
 * Screen for creating or editing one POS connection: a POS id plus the protocol, host and port of
 * its server. onStart fills the form once, either blank with http or from a Pos passed in the
 * intent, and then wires the buttons. Form text is copied into the injected IpAddress and Pos only
 * when saving or testing, so those objects lag behind the views until then. Saving validates the
 * address and stores the Pos in preferences under its id. Testing pings the server in the
 * background, and an optional QR scan fills the three fields from JSON.
 */
package hr.selsano.post.client.ui.configuration;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hr.taltalix.pos.domain.commons.IpAddress;
import hr.taltalix.pos.domain.commons.PingStatus;
import hr.taltalix.pos.domain.commons.Pos;
import hr.taltalix.pos.domain.commons.PosConfData;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.payments.QrCodeScanner;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.UrlValidatorFactory;

import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.configuration_pos_layout)
public class PosConfigurationActivity extends RoboCustomActivity {

    /**
     * Intent extra keys: MENU_OPTION carries NEW_POS or EDIT_POS, and SELECTED_POS carries the Pos
     * to edit.
     */
    public static final String MENU_OPTION = "opcija";
    public static final String SELECTED_POS = "selected";
    public static final Integer NEW_POS = 0;
    public static final Integer EDIT_POS = 1;
    private final String DEFAULT_PROTOCOL = "http";

    @InjectView(R.id.pos_id_view)
    private TextView posIdView;
    @InjectView(R.id.ip_address_view)
    private TextView ipAddressView;
    @InjectView(R.id.test_ip_button)
    private Button testIpButton;
    @InjectView(R.id.save_button)
    private Button saveButton;
    @InjectView(R.id.scan_button)
    private Button scanButton;
    @InjectView(R.id.ip_port_view)
    private TextView ipPortView;

    /**
     * Protocol chosen for this form, set at initialization and by the long-press menu; it is
     * copied into ipAddress on every collect.
     */
    private String selectedProtocol;
    /**
     * Set after the first onStart so later onStart calls, such as on returning from the QR
     * scanner, skip initialization and leave the form and protocol as they are.
     */
    private boolean initialized;
    private Subscription pingStatusSubscription;
    private ProgressDialog progressDialog;
    private UrlValidatorFactory urlValidatorFactory;
    @Inject
    private Pos pos;
    @Inject
    private IpAddress ipAddress;
    private DynamicServiceFactory dynamicServiceFactory;

    @Inject
    public void setUrlValidatorFactory(UrlValidatorFactory urlValidatorFactory) {
        this.urlValidatorFactory = urlValidatorFactory;
    }

    @Inject
    public void setDynamicServiceFactory(DynamicServiceFactory dynamicServiceFactory) {
        this.dynamicServiceFactory = dynamicServiceFactory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A missing extra counts as NEW_POS; the Integer constants unbox for the comparison below.
        int menuOption = getIntent().getIntExtra(MENU_OPTION, NEW_POS);
        Pos selectedPos = (Pos) getIntent().getExtras().get(SELECTED_POS);
        progressDialog = postServiceHandler.createProgressDialog(this);
        // Edit mode loads the passed Pos into the form and replaces the injected one; otherwise
        // the injected Pos gets a blank http address.
        if (menuOption == EDIT_POS && !initialized) {
            initializeEdit(selectedPos);
        } else if (!initialized) {
            initializeNew(pos);
        }
        initialized = true;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePos();
            }
        });
        // The label shows the current protocol, e.g. http for a new POS, and changeProtocol
        // refreshes it.
        testIpButton.setText(localeStringFactory.fetchResource(R.string.ip_address_button, pos.getIpAddress().getProtocol()));
        testIpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the typed host, port and protocol first, so validation and the ping use
                // what is on screen rather than older values.
                collectIpAddressData();
                String ipAddress = PosConfigurationActivity.this.ipAddress.getIpAdress();
                if (!isIpAddressValid(ipAddress)) {
                    userFeedback.error(R.string.error_invalid_ip_address);
                } else {
                    testPingStatus(ipAddress);
                }
            }
        });
        // long press lets the user switch between http and https
        testIpButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                changeProtocolListener();
                return true;
            }
        });
        configureQrkodButton();
    }

    /**
     * Shows the scan button only when the preference enables it; when it is hidden, no listener is
     * attached.
     */
    private void configureQrkodButton() {
        Boolean qrcodeScannerEnabled = posPreferences.getIsQrcodeScannerEnabled();
        scanButton.setVisibility(qrcodeScannerEnabled ? View.VISIBLE : View.GONE);
        if (!qrcodeScannerEnabled) return;

        final PosConfigurationActivity activity = this;
        scanButton.setOnClickListener(view -> {
            IntentIntegrator integration = new IntentIntegrator(activity);
            integration.setOrientationLocked(true);
            integration.setCaptureActivity(QrCodeScanner.class);
            integration.setPrompt(localeStringFactory.fetchResource(R.string.qrcode_scanner_prompt));
            integration.initiateScan();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan produced no data, and the whole screen is closed.
            if (result.getContents() == null) { finish(); }
            else  {
                String dataContent = result.getContents();
                PosConfData posConfData;
                try {
                    // Malformed JSON is treated like a null parse, so both cases show the same
                    // missing-data error; valid data only fills the views and still has to be
                    // saved.
                    posConfData = new Gson().fromJson(dataContent, PosConfData.class);
                } catch (JsonSyntaxException e) {
                    posConfData = null;
                }
                if (posConfData == null) {
                    userFeedback.error(localeStringFactory.fetchResource(R.string.error_missing_url_pos_id));
                    return;
                }
                posIdView.setText(posConfData.getPosId());
                ipAddressView.setText(posConfData.getIpAddress());
                ipPortView.setText(posConfData.getPort());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes into the shared injected ipAddress, which collectPosData then attaches to pos.
     */
    private void collectIpAddressData() {
        ipAddress.setAdress(Optional.fromNullable(ipAddressView.getText().toString()));
        ipAddress.setPort(ipPortView.getText().toString());
        ipAddress.setProtocol(selectedProtocol);
    }

    private void collectPosData() {
        pos.setPosId(Optional.fromNullable(posIdView.getText().toString()));
        pos.setIpAddress(ipAddress);
    }

    /**
     * Both collect steps must run first so the checks below see the form's current text. A missing
     * id or host is reported before an invalid address. Only a form that passes both checks is
     * stored, keyed by its POS id, which is also recorded as the current identifier before the
     * screen closes.
     */
    private void savePos() {
        collectIpAddressData();
        collectPosData();
        Boolean validIpAddress = isIpAddressValid(ipAddress.getIpAdress());
        if (!pos.getPosId().isPresent() || !pos.getIpAddress().getAdress().isPresent()) {
            userFeedback.error(localeStringFactory.fetchResource(R.string.error_missing_url_pos_id));
        } else if (!validIpAddress) {
            userFeedback.error(localeStringFactory.fetchResource(R.string.error_invalid_ip_address));
        } else {
            posPreferences.setPos(pos.getPosId().get(), pos);
            posPreferences.setPosIdentifier(pos.getPosId());
            finish();
        }
    }

    /**
     * Offers http and https; the clicked index picks from the same list, so index 0 gives http and
     * 1 gives https.
     */
    private void changeProtocolListener() {
        final List<String> menuNames = Lists.newArrayList("http", "https");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                changeProtocol(menuNames.get(i));
            }
        };
        userFeedback.listUnrestrictedDialog(menuNames, listener);
    }

    private void changeProtocol(String protocol) {
        selectedProtocol = protocol;
        ipAddress.setProtocol(protocol);
        pos.setIpAddress(ipAddress);
        testIpButton.setText(localeStringFactory.fetchResource(R.string.ip_address_button, ipAddress.getProtocol()));
    }

    /**
     * Builds a service for the given address and pings it off the main thread, with results
     * delivered on the main thread. From subscription onward the button stays disabled and the
     * progress dialog stays shown; the success and error handlers both undo this.
     */
    private void testPingStatus(String ipAdress) {
        if (!urlValidatorFactory.create().isValid(ipAdress)) {
            userFeedback.error(R.string.error_invalid_ip_address);
            return;
        }

        PostService service = dynamicServiceFactory.createService(ipAdress, PostService.class);
        pingStatusSubscription = AppObservable
                .bindActivity(PosConfigurationActivity.this, service.pingStatus())
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        testIpButton.setEnabled(false);
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .subscribe(new Action1<PingStatus>() {
                    @Override
                    public void call(PingStatus pingStatus) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        String successMessage = localeStringFactory.fetchResource(R.string.success_server_ping);
                        userFeedback.success(successMessage);
                        afterPing();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(error, R.string.error_server_ping);
                        afterPing();
                    }
                });
    }

    private void afterPing() {
        testIpButton.setEnabled(true);
    }

    /**
     * Creates a new validator on each call; both the test button and savePos use it.
     */
    private boolean isIpAddressValid(String ipAdress) {
        return urlValidatorFactory.create().isValid(ipAdress);
    }

    /**
     * Gives the injected Pos a blank address with the default protocol; savePos fills the POS id
     * from the view later.
     */
    private void initializeNew(Pos pos) {
        selectedProtocol = DEFAULT_PROTOCOL;
        ipAddress.setProtocol(DEFAULT_PROTOCOL);
        ipAddress.setAdress(Optional.fromNullable(""));
        ipAddress.setPort("");
        pos.setIpAddress(ipAddress);
    }

    /**
     * Expects a Pos whose id is present; an absent host shows as empty text. The passed Pos
     * replaces the injected field, so saving writes into this instance.
     */
    private void initializeEdit(Pos pos) {
        selectedProtocol = pos.getIpAddress().getProtocol();
        posIdView.setText(pos.getPosId().get());
        ipAddressView.setText(pos.getIpAddress().getAdress().or(""));
        ipPortView.setText(pos.getIpAddress().getPort());
        this.pos = pos;
    }
}
