/*
 * Collects a payment or card identifier from whichever source answers first and posts it, wrapped
 * in the launching CardReadEvent, on the event bus. The sources are a QR scan, Android NFC
 * foreground dispatch, an HF reader polled over a serial line, a serial RFID reader, and the
 * injected AbstractCardReader. The HF poller, the RFID poller and onNewIntent push a
 * TrackDataStringWrapper into tagSubject; the subscriber set up in onCreate applies the configured
 * reversal, shows track 2, posts the event, and finishes the activity when the subject completes.
 * The QR and AbstractCardReader paths post and finish directly, and onDestroy stops the pollers
 * and powers down the serial port.
 */
package hr.selsano.post.client.ui.payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pda.serialport.SerialPort;

import com.google.inject.Provider;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.pda.hf.HFReader;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataNfc;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataPassThrough;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.util.CardReaderTypes;
import hr.selsano.post.client.util.cryptography.Cryptography;
import hr.selsano.post.client.util.nfc.ReaderTask;
import hr.selsano.post.client.util.userFeedback.UserFeedback;
import hr.selsano.post.client.util.userFeedback.cardReaders.AbstractCardReader;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.roboguice.shaded.goole.common.base.Splitter;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

@ContentView( R.layout.payment_mobile_layout )
public class MobilePaymentActivity extends RoboCustomActivity {

    @InjectView( R.id.payload_text_view )
    private EditText paymentPayload;

    @InjectView( R.id.payment_ok_button )
    private Button okButton;

    @InjectView( R.id.payment_cancel_button )
    private Button cancelButton;

    @InjectView( R.id.scanqrcode_button )
    private Button scanButton;

    /**
     * Rebuilt on each onNewIntent; subscribing to it feeds one tag into tagSubject.
     */
    private Observable<TrackDataStringWrapper> readerObservable;
    /**
     * Decodes NDEF message arrays into a string; it is built in onCreate with the same
     * Cryptography instance stored in the cryptography field.
     */
    private ReaderTask readerTask;

    /**
     * Taken from the launching intent's "event" extra; every read path sets its card id and posts
     * this same instance, so it must be non-null before any reader delivers.
     */
    private CardReadEvent event;

    /**
     * Shared funnel for the HF poller, the RFID poller and NFC intents; once any of them completes
     * it, the onCreate subscriber calls finish and later items are ignored.
     */
    private PublishSubject<TrackDataStringWrapper> tagSubject = PublishSubject.create();
    private Subscription rfidToSubjectSub;
    private Subscription nfcSub;
    /**
     * Kept only so onDestroy can power the RFID module off and close the port.
     */
    private SerialPort serialPort;

    private Cryptography cryptography;

    private Provider<AbstractCardReader> abstractCardReaderProvider;


    /**
     * Picks at most one polling source from the preference: CLASSIC and any other unlisted type
     * start nothing here, so those readers rely on the AbstractCardReader started in onResume.
     */
    private void setupHfReaders() {
        CardReaderTypes cardReaderType = posPreferences.getCardReaderType();

        if( cardReaderType.equals( CardReaderTypes.CLASSIC ) ) {
            return;
        }
        if( cardReaderType.equals( CardReaderTypes.NFC ) ) {
            observeNfc();
        }
        if( cardReaderType.equals( CardReaderTypes.RFID ) ) {
            setupRfidReader();
        }
    }

    /**
     * A failure to open or drain the port is only logged, so no RFID card will ever arrive, but
     * the other input paths keep working.
     */
    private void setupRfidReader() {
        try {
            observeRfid();
        } catch( IOException e ) {
            logger.error( e.getMessage() );
        }
    }

    @Inject
    @Override
    public void setUserFeedback( UserFeedback userFeedback ) {
        this.userFeedback = userFeedback;
    }

    @Inject
    public void setAbstractCardReaderProvider( Provider<AbstractCardReader> abstractCardReaderProvider ) {
        this.abstractCardReaderProvider = abstractCardReaderProvider;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        eventBus.register( MobilePaymentActivity.this );
        // The new Cryptography is also kept in the field because getNfcPayload uses it to
        // hex-encode tag ids.
        this.readerTask = ReaderTask.newInstance( cryptography = new Cryptography() );

        configureQrkodButton();
        // Pollers are started before tagSubject is subscribed below; this is harmless because
        // Observable.interval first ticks 200 ms later, by which time the subscriber and event are
        // in place.
        setupHfReaders();

        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );

        this.event = ( CardReadEvent ) getIntent().getSerializableExtra( "event" );

        // bindActivity ties the subscription to this activity; observeOn moves handling to the
        // main thread because items arrive from interval scheduler threads or from onNewIntent.
        // The error handler only shows a toast, and completion (after take(1) or an NFC intent)
        // finishes the activity.
        AppObservable.bindActivity( this, tagSubject )
                .subscribeOn( Schedulers.newThread() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( trackDataStringWrapper -> {
                             // An unsuccessful read is logged and skipped, but the subject may
                             // still complete afterwards and close the screen without posting
                             // anything.
                             if( !trackDataStringWrapper.isCardReadSuccessfully() ) {
                                 logger.error( "Nije upsjelo čitanje kartice" );
                                 return;
                             }
                             TrackDataStringWrapper preparedTrackDataStringWrapper = prepareTrackDataStringWrapper( trackDataStringWrapper );
                             this.paymentPayload.setText( preparedTrackDataStringWrapper.getMsrTrack2() );
                             logger.info( "NFC card read " + preparedTrackDataStringWrapper );
                             this.event.setCardId( preparedTrackDataStringWrapper );
                             eventBus.post( this.event );
                             System.out.println( preparedTrackDataStringWrapper.getMsrTrack2() );
                         }, throwable -> Toast.makeText( postServiceHandler, "Greška: " + throwable.getMessage(), Toast.LENGTH_SHORT ).show(),
                         () -> this.finish() );
    }

    /**
     * The button is hidden when the preference disables scanning, so the listener is only attached
     * when it can be clicked.
     */
    private void configureQrkodButton() {
        Boolean isQrcodeScannerEnabled = posPreferences.getIsQrcodeScannerEnabled();
        this.scanButton.setVisibility( isQrcodeScannerEnabled ? View.VISIBLE : View.GONE );
        if( !isQrcodeScannerEnabled ) {
            return;
        }
        final Activity activity = this;
        this.scanButton.setOnClickListener( ( view ) -> {
            IntentIntegrator integrator = new IntentIntegrator( activity );
            integrator.setOrientationLocked( true );
            integrator.setCaptureActivity( QrCodeScanner.class );
            integrator.setPrompt( this.localeStringFactory.fetchResource( R.string.qrcode_scanner_prompt ) );
            integrator.initiateScan();
        } );

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult( requestCode, resultCode, intent );
        // parseActivityResult returns null for results that are not from the scanner, which fall
        // to the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult( requestCode, resultCode, intent );
        if( result != null ) {
            // A null content means the scan was cancelled; the activity closes without posting the
            // event.
            if( result.getContents() == null ) {
                // canceled
                finish();
            }else{
                String content = result.getContents();
                // Scanned text goes into the middle track of a pass-through wrapper with empty
                // neighbours, unreversed, unlike the card paths.
                TrackDataStringWrapper trackWrapper = new TrackDataStringWrapper( new TrackDataPassThrough( "", content, "" ) );
                this.event.setCardId( trackWrapper );
                eventBus.post( this.event );
                finish();
            }
        } else {
            super.onActivityResult( requestCode, resultCode, intent );
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh reader is obtained on every resume; its callback reverses the id like the other
        // card paths, posts the event and finishes, returning true.
        AbstractCardReader abstractCardReader = abstractCardReaderProvider.get();
        abstractCardReader.readCard( trackDataStringWrapper -> {
            logger.info( "RDID card read " + trackDataStringWrapper );
            this.event.setCardId( prepareTrackDataStringWrapper( trackDataStringWrapper ) );
            eventBus.post( this.event );
            this.finish();
            return true;

        }, paymentPayload, okButton );
        if( !abstractCardReader.isNfcAvailable() ) {
            return;
        }
        // Foreground dispatch must be re-enabled on each resume because onPause disables it.
        setupForegroundDispatch( this, NfcAdapter.getDefaultAdapter( this ) );
    }
    /**
     * Parses a raw RFID frame: returns null unless the frame is non-null, starts with 0x02 and is
     * longer than 10 bytes. Bytes 5 to 10 are read as six hex characters, converted to decimal and
     * left-padded to ten digits. For example "00A1B2" gives 41394, five digits, so the result is
     * "0000041394". Decimal lengths outside 5 to 9 are returned unpadded, and non-hex characters
     * make parseInt throw NumberFormatException.
     */
    private static String handleData( byte[] dat )
    {
        byte[] id = new byte[6];

        if( dat == null )
        {
            return null;
        }

        if( dat[ 0 ] != 0x02 )
        {
            return null;
        }

        if( dat.length > 10 )
        {
            System.arraycopy( dat, 5, id, 0, 6 );
            String str = new String( id );
            String idstr = "" + Integer.parseInt( str, 16 );
            switch( idstr.length() )
            {
                case 5:
                    idstr = "00000" + idstr;
                    break;
                case 6:
                    idstr = "0000" + idstr;
                    break;
                case 7:
                    idstr = "000" + idstr;
                    break;
                case 8:
                    idstr = "00" + idstr;
                    break;
                case 9:
                    idstr = "0" + idstr;
                    break;
            }
            return idstr;
        }

        return null;
    }

    private void observeRfid() throws  IOException  {
        serialPort = new SerialPort( 13, 9600, 0);
        serialPort.rfid_poweron();
        InputStream inputStream = serialPort.getInputStream();

        // Discards bytes already buffered on the port so a stale frame is not reported as a fresh
        // card.
        while ( inputStream.available() > 0 ) {
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
        }
        // Polls every 200 ms and emits the first frame that parses, then take(1) completes
        // tagSubject, which finishes the activity.
        rfidToSubjectSub =   Observable.interval( 200L , TimeUnit.MILLISECONDS )
                .flatMap( aLong -> {
                    try {
                        int available = inputStream.available();
                        // Fewer than three buffered bytes are treated as no frame yet; the next
                        // tick checks again.
                        if( available < 3 ) {
                            return Observable.empty();
                        }
                        byte[] bytes = new byte[available];
                        inputStream.read(bytes);
                        NfcPayload nfcPayload = new NfcPayload();
                        nfcPayload.setDeviceId( "" );
                        String nfcId = handleData( bytes );
                        if ( Objects.isNull( nfcId ) ) {
                            return Observable.empty();
                        }
                        nfcPayload.setCostumerId( nfcId );

                        TrackDataNfc dataTrack = new TrackDataNfc( "", nfcPayload.getCostumerId(), "",
                                                                   nfcPayload.getDeviceId() );
                        TrackDataStringWrapper track = new TrackDataStringWrapper( dataTrack );
                        return Observable.just( track );
                    } catch( IOException e ) {
                        // Wrapping the IOException lets it reach tagSubject's onError, which shows
                        // the toast instead of crashing.
                        throw new RuntimeException( e );
                    }
                } )
                .take( 1 )
                .subscribe( tagSubject::onNext, tagSubject::onError, tagSubject::onCompleted );
    }


    public void observeNfc() {
        HFReader hfReader = new HFReader(12, 115200, HFReader.POWER_5V);
        if( Objects.isNull( hfReader) ) {
            return ;
        }
        // The subscription is kept so polling can be stopped in onDestroy if no card arrives.
        nfcSub = Observable.interval( 200L , TimeUnit.MILLISECONDS )
                .flatMap( l -> {
                    byte[] bytes = hfReader.search14443Acard();
                    if ( bytes!= null ) {
                        NfcPayload nfcPayload = getNfcPayload( bytes, "" );
                        TrackDataNfc dataTrack = new TrackDataNfc( "", nfcPayload.getCostumerId(), "",
                                                                   nfcPayload.getDeviceId() );
                        TrackDataStringWrapper track = new TrackDataStringWrapper( dataTrack );
                        return Observable.just( track );
                    }
                    return Observable.empty();

                } )
                .take( 1 )
                .subscribe( tagSubject );

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the OK button stays disabled until something else enables it.
        okButton.setEnabled( false );
    }


    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if( nfcAdapter != null ) {
            nfcAdapter.disableForegroundDispatch( this );
        }
    }

    @Override
    protected void onDestroy() {
        if( rfidToSubjectSub != null ) {
            rfidToSubjectSub.unsubscribe();
        }
        if( serialPort != null ) {
            serialPort.rfid_poweroff();
            serialPort.close( 13 );
        }
        if( nfcSub != null ) {
            nfcSub.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Plain holder for the two halves of an NFC read, later copied into a TrackDataNfc.
     */
    class NfcPayload {
        private String costumerId;

        private String deviceId;

        String getDeviceId() {
            return deviceId;
        }

        void setDeviceId( String deviceId ) {
            this.deviceId = deviceId;
        }

        String getCostumerId() {
            return costumerId;
        }

        void setCostumerId( String costumerId ) {
            this.costumerId = costumerId;
        }
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        // The create body runs synchronously on subscribe, in the caller's thread, and completes
        // tagSubject after one tag, which finishes the activity.
        readerObservable = Observable.create( subscriber -> {
            String action = intent.getAction();
            Tag tag = intent.getParcelableExtra( NfcAdapter.EXTRA_TAG );
            // Only NDEF_DISCOVERED intents carry messages; for plain tag intents the empty string
            // makes getNfcPayload fall back to the tag id.
            String ndefMessage = getNdefMessage( intent, action );
            NfcPayload nfcPayload = getNfcPayload( tag.getId(), ndefMessage );
            TrackDataNfc dataTrack = new TrackDataNfc( "", nfcPayload.getCostumerId(), "",
                                                       nfcPayload.getDeviceId() );
            TrackDataStringWrapper track = new TrackDataStringWrapper( dataTrack );
            subscriber.onNext( track );
            subscriber.onCompleted();
        } );
        readerObservable.subscribe( tagSubject );
    }

    private TrackDataStringWrapper prepareTrackDataStringWrapper( TrackDataStringWrapper trackDataStringWrapper ) {
        Integer reverseCardIdChunkSize = posPreferences.getCardReaderReverseChunkSize();
        // A chunk size of 0 disables reversal and returns the same wrapper; any other value is
        // passed to reverse.
        if( reverseCardIdChunkSize.compareTo( 0 ) == 0 ) {
            logger.info( "------ Payload is not reversed" );
            return trackDataStringWrapper;
        }
        TrackDataStringWrapper reverse = trackDataStringWrapper.reverse( reverseCardIdChunkSize );
        logger.info( "----- Payload is reversed from " + trackDataStringWrapper + " - to - " + reverse );
        return reverse;
    }

    private String getNdefMessage( Intent intent, String action ) {
        if( !NfcAdapter.ACTION_NDEF_DISCOVERED.equals( action ) ) {
            return "";
        }
        Parcelable[] messages = intent.getParcelableArrayExtra( NfcAdapter.EXTRA_NDEF_MESSAGES );
        return this.readerTask.execute( messages );
    }

    /**
     * Text with a '#' is split into device id and customer id, so "dev#cust" gives deviceId "dev"
     * and customerId "cust", and anything after a second '#' is ignored. Without a '#', the
     * customer id is the hex string of the tag id and the device id is empty.
     */
    private NfcPayload getNfcPayload( byte[] tagId, String ndefMessage ) {
        NfcPayload nfcPayload = new NfcPayload();
        if( ndefMessage.contains( "#" ) ) {
            List<String> strings = Splitter.on( "#" ).splitToList( ndefMessage );
            nfcPayload.setDeviceId( strings.get( 0 ) );
            nfcPayload.setCostumerId( strings.get( 1 ) );
        } else {
            String hex = cryptography.bytesToHex( tagId );
            nfcPayload.setDeviceId( "" );
            nfcPayload.setCostumerId( hex );
        }
        return nfcPayload;
    }

    /**
     * SINGLE_TOP makes the system deliver tag intents to this running instance through onNewIntent
     * instead of starting a new one. NDEF and plain tag discoveries are both accepted, and a null
     * tech list means only the two filters apply.
     */
    public void setupForegroundDispatch( Activity activity, NfcAdapter adapter ) {
        final Intent intent = new Intent( activity, activity.getClass() );
        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

        final PendingIntent pendingIntent = android.app.PendingIntent.getActivity( activity, 0, intent, 0 );

        final IntentFilter[] filters = new IntentFilter[2];

        final IntentFilter filterNdef = new IntentFilter( NfcAdapter.ACTION_NDEF_DISCOVERED );
        final IntentFilter filterTag = new IntentFilter( NfcAdapter.ACTION_TAG_DISCOVERED );

        filters[0] = filterNdef;
        filters[1] = filterTag;

        adapter.enableForegroundDispatch( activity, pendingIntent, filters, null );
    }
}
