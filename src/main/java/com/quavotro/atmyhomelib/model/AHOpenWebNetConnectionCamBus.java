package com.quavotro.atmyhomelib.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.quavotro.atmyhomelib.other.AHHttpClient;
import com.quavotro.atmyhomelib.other.AHResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Camera connection. Activation goes out as a bus command. Images come over HTTPS from the host's
 * telecamera.php, and only the latest ten are kept.
 */
public class AHOpenWebNetConnectionCamBus extends AHOpenWebNetBaseConnection implements AHResponseListener, AHOpenWebNetConnectionCam {
	
	private String	level;
	private String	address;
	private String	camPassword;
	private OpenWebNetCamStatus deviceStatus;
	private List<Bitmap> imagesArray;
	
	private AHHttpClient connection = null;
	
	public AHOpenWebNetConnectionCamBus(String host, String password, int timeout, String level, String address, String camPassword) {
		super(host, password, timeout);
		this.level = level;
		this.address = address;
		this.camPassword = camPassword;
		init();
	}
	
	private void init() {
		// Lista dove verranno inserite le immagini scaricate dalla videocamera
		imagesArray = new ArrayList<Bitmap>();
		setDeviceStatus(OpenWebNetCamStatus.OpenWebNetCamStatusUnknow);
	}
	
	// messaggio di richiesta attivazione della videocamera 
	private String getActivateCamMessage() {
		String command = "*6*0*%s##";
		if (level.compareTo("2") == 0)
			command = "*6*0*%s#2##";
		return String.format(command, address);
	}
	
	// Inserisco nella coda dei messaggi da inviare il messaggio di attivazione videocamera
	@Override
	protected void prepareMessagesToSend() {
		addCommandToMessages(getActivateCamMessage());
	}
	
	// Torna il numero di immagini presenti in array
	public int getImagesCount() {
		return imagesArray.size();
	}
	
	// Torna l'immagine al momento richiesto in base all'indice passato
	public Bitmap getImageAtIndex(int index) {
		Bitmap image = null;
		// A negative index is not checked and throws. Only an index past the end returns null.
		if (imagesArray.size() > index)
			image = imagesArray.get(index);
		return image;
	}
	
	// Operazioni preliminari da fare in fase di connessione della stessa: normale connessione e poi resetto lo stato della videocamera.
	public boolean connect() {
		// Reset before connecting, so the first On counts as a change and schedules the image
		// fetch.
		setDeviceStatus(OpenWebNetCamStatus.OpenWebNetCamStatusUnknow);
		return super.connect();
	}
	
	// Operazioni preliminari da fare in fase di disconnessione della videocamera.
	public void disconnect() {
		// elimino la connessione corrente
		if (connection != null) {
			connection.close();
		}
		// Rimuovo notifications 15sec per richiesta attivazione della videocamera
		mHandler.removeCallbacks(activateCam);
		// Rimuovo notifications 2sec ritardo tra richiesta immagine e acquisizione della stessa.
		mHandler.removeCallbacks(delayedFetchImage);
		// The pending runnables are removed first, so no activation is resent and no fetch starts
		// after disconnect.
		super.disconnect();
	}
	
	@Override
	public boolean needGatewayType() { 	return true; }

	@Override
	protected String getLastMessageBeforeDisconnect() {
		String message = null;
		// Gateway types other than F452V and F453V get null.
		if (gateway == OpenWebNetConnectionGateway.OpenWebNetConnectionGatewayF452V) 
			message = "*6*8**##";
		else if (gateway == OpenWebNetConnectionGateway.OpenWebNetConnectionGatewayF453V) 
			message = "*6*9**##";
		return message;
	}
	
	@Override
	protected void analyzeSentCommand(String sentCommand) {
		String offMessageOnBus = "*6*8**##";
		String offMessageOnGateway = "*6*9**##";
		// Any sent command other than the activation and the two off messages, including door and
		// stairs-light commands, sets Unknow.
		OpenWebNetCamStatus state = OpenWebNetCamStatus.OpenWebNetCamStatusUnknow;
		String onMessage = String.format("*6*0*%s##", address);
		if (level.compareTo("2") == 0)
			onMessage = String.format("*6*0*%s#2##", address);
		if (sentCommand.compareTo(onMessage) == 0) state = OpenWebNetCamStatus.OpenWebNetCamStatusOn;
		else if (sentCommand.compareTo(offMessageOnBus) == 0) state = OpenWebNetCamStatus.OpenWebNetCamStatusOff;
		else if (sentCommand.compareTo(offMessageOnGateway) == 0) state = OpenWebNetCamStatus.OpenWebNetCamStatusOff;
		
		setDeviceStatus(state);
	}
	
	// Runnable/Handler per la riattivazione della videocamera
	// Se il comando d'attivazione era andato a buon fine, devo rifare l'attivazione dopo 15 sec
	private Handler mHandler = new Handler();
	private Runnable activateCam = new Runnable() {
		public void run() {
			sendCommand(getActivateCamMessage());
		}
	};
	private void setDeviceStatus(OpenWebNetCamStatus newState) {
		// This repeats on every On report, even when the state was already On. Only the F452V
		// gateway skips the 15-second repetition.
		if (gateway != OpenWebNetConnectionGateway.OpenWebNetConnectionGatewayF452V && newState == OpenWebNetCamStatus.OpenWebNetCamStatusOn) {
			// Rinvio messaggio di attivazione cam dopo 15 secondi.
			mHandler.postDelayed(activateCam, 15000);
		}
		if (deviceStatus != newState) {
			deviceStatus = newState;
			if (deviceStatus == OpenWebNetCamStatus.OpenWebNetCamStatusOn) {
				// Se la videocamera è stata attivata, dopo un paio di secondi dico al listener
				// di chiedere la prima immagine.  
				setCustomStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy);
				// Stays Busy until the delayed fetch sets Ready and requests the first image.
				mHandler.postDelayed(delayedFetchImage, 2000);
			}
		}
	}
	
	// Runnable che fa fare la richiesta di immagine, tramite richiesta su videocamera, 2sec dopo l'attivazione camerca.
	private Runnable delayedFetchImage = new Runnable() {
		public void run() {
			setCustomStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
			fetchImage();
		}
	};

	// Ricezioni delle risposte HTTP, se era stato richiesto un immagine
	public void onResponseReceived(HttpResponse response, Bitmap bmp) {
		// The client is closed on every response, so the next fetchImage creates a new one.
		connection.close();
		if (response.getStatusLine().getStatusCode() == 401)
			// errore per problemi di autenticazione
			setCustomStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
		else {
			if (bmp != null) {
				imagesArray.add(bmp);
				// tengo sempre in memoria massimo 10 immagini
				if (imagesArray.size() > 10) {
					Bitmap bitmapToRemove = imagesArray.get(0);
					imagesArray.remove(0);
					// The dropped bitmap is recycled, so a Bitmap got earlier from getImageAtIndex
					// must not be drawn once newer images push it out.
					if (bitmapToRemove != null) bitmapToRemove.recycle();
				}
				setChanged();
				notifyObservers(new AHObserverMessage(6, this));
			}
			setCustomStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
		}
	}

	// Ricezione errori dal client HTTP
	public void onErrorReceived(Exception ex) {
		connection.close();
		setCustomStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusReady);
	}
	
	// Esecuzione richiesta immagine su videocamera
	public void fetchImage() {
		// Compongo la stringa per la richeista immagine
		// Faccio la chiamata HTTP solo se non mi trova connesso alla stessa pagina

		if (connection == null || !connection.isAlive()) {
			setCustomStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusBusy);
			try {
				String httpAddress = String.format("https://%s/telecamera.php", this.host);
				if (camPassword != null)
					httpAddress = httpAddress.concat(String.format("?CAM_PASSWD=%s", Uri.encode(camPassword)));
	
				HttpGet get = new HttpGet(httpAddress);
				connection = new AHHttpClient(get, this);
				connection.sendRequest();
			}
			catch (IllegalArgumentException e) {
				// HttpGet throws this for an address it cannot parse as a URI.
				setCustomStatus(OpenWebNetConnectionStatus.OpenWebNetConnectionStatusError);
			}
		}
	}
	
	// Comandi specifici della videocamera
	
	public void turnOnStairsLight(AHCam cam) {
		// The level comes from the cam argument but the address comes from this connection. The
		// two commands go out in order, 11 then 12, as one message: sendCommand writes the second
		// after the first is answered.
		if (cam.level.compareTo("2") == 0) {
			sendCommand(String.format("*6*11*%s#2##*6*12*%s#2##", address, address));
		}
		else {
			sendCommand(String.format("*6*11*%s##*6*12*%s##", address, address));
		}
	}

	public void openDoor(AHCam cam) {
		if (cam.level.compareTo("2") == 0) {
			sendCommand(String.format("*6*10*%s#2##", address));
		}
		else {
			sendCommand(String.format("*6*10*%s##", address));
		}
	}
	
	// metodi statici di supporto 
	
	public static String getActivateCamMessage(AHCam cam) {
		String command = "*6*0*%s##";
		if (cam.level.compareTo("2") == 0)
			command = "*6*0*%s#2##";
		return String.format(command, cam.address);
	}
	
	/**
	 * Returns null for gateways other than F452V and F453V, the same as
	 * getLastMessageBeforeDisconnect.
	 */
	public static String getDisconnectMessage(OpenWebNetConnectionGateway gateway) {
		String message = null;
		if (gateway == OpenWebNetConnectionGateway.OpenWebNetConnectionGatewayF452V) 
			message = "*6*8**##";
		else if (gateway == OpenWebNetConnectionGateway.OpenWebNetConnectionGatewayF453V) 
			message = "*6*9**##";
		return message;
	}
	
}
