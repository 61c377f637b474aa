/*
 * Drives camera and microphone capture through static fields holding one player, its video and
 * record controls, the capture form and the buffer that receives recorded bytes. playAudio or
 * playVideo resets that state with init, builds the form and realizes and prefetches a player.
 * startRecording then attaches a RecordControl that writes into the buffer. stopRecording or
 * takeSnapshot hands the bytes and content type to the MediaCallback, and sendMedia wraps them in
 * a markup page plus archive and runs it as a task. Failure paths go through release, which shows
 * a given screen and clears the shared state, so the fields describe a single capture session at a
 * time.
 */
package com.zalvodor.media.capture;

import com.zalvodor.m.data.DataBuilder;
import com.zalvodor.m.data.DataSink;
import com.zalvodor.m.data.ArchiveWriter;
import com.zalvodor.m.task.TaskUtils;
import com.zalvodor.m.task.TaskContext;
import com.zalvodor.m.task.MediaCallback;
import com.zalvodor.m.exec.TaskRunner;
import com.zalvodor.m.exec.Refreshable;
import com.zalvodor.m.exec.Task;
import com.zalvodor.m.capture.app.AppContext;
import com.zalvodor.m.util.Messages;
import com.zalvodor.m.util.TextUtils;
import com.zalvodor.m.ui.ScreenManager;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public class MediaCapture {

	/**
	 * Set by startRecording from the current player and read by stopRecording to commit; release
	 * clears it.
	 */
	private static RecordControl recordControl = null;
	/**
	 * Set only by playVideo, so takeSnapshot can read frames only after a successful playVideo.
	 */
	private static VideoControl videoControl = null;
	public static Player player = null;
	public static Form form = null;
	/**
	 * Receives recorded bytes from the RecordControl; stopRecording copies them out with
	 * toByteArray and release closes it.
	 */
	public static ByteArrayOutputStream recordBuffer = null;

	/**
	 * Filled lazily from ScreenManager.instance and kept across sessions, unlike the per-session
	 * fields that init clears.
	 */
	public static ScreenManager navigator = null;
	public static Command startCommand = null;
	public static Command stopCommand = null;


	/**
	 * Drops the per-session references without closing anything; closing a previous player is the
	 * job of release. The navigator and the two commands are created once and reused.
	 */
	public static void init() {
		recordControl = null;
		videoControl = null;
		player = null;
		form = null;
		recordBuffer = null;

		if(navigator==null)navigator = ScreenManager.instance;
		if(startCommand==null)startCommand = new Command(Messages.label(Messages.startLabel), Command.OK, 1);
		if(stopCommand==null)stopCommand = new Command(Messages.label(Messages.stopLabel), Command.OK, 1);
	}


	/**
	 * Prepares an audio capture player and shows the capture form
	 */
	public static void playAudio(AppContext context, Displayable after, String locator, boolean fallback) {  
		// init must run before createForm, which needs navigator and startCommand.
		init();
		createForm(context);    
	
		try {  	
			// A caller-supplied locator is used as is; if it fails and fallback is set, a second
			// attempt uses a locator built only from stored audio settings.
			try {
				player = Manager.createPlayer(CaptureConfig.buildAudioLocator(locator));
			}catch(Exception e) {
				if(fallback) {
					player = Manager.createPlayer(CaptureConfig.buildAudioLocator(null));
				}else throw e;
			}
			// The player is realized and prefetched but not started here; startRecording starts
			// it.
			player.realize();
			player.prefetch();  

			form.append(new StringItem(null, Messages.text(Messages.recordingStarted)));

			navigator.show(form);  
		}catch(Exception e) {
			release(after);
			final String error = Messages.text(Messages.playError);
			context.log.onError(error);
			Messages.showError(error,e,context,after);
		}
	}

	/**
	 * Starts a form for video capturing
	 */
	public static void playVideo(
		final CommandListener commandListener,
		Displayable after, MediaCallback c,
		boolean snapshot, String vType, String vSize,
		boolean fallback,boolean videoAudio)
	{  
		init();
		createForm(commandListener);

		// Declared outside the try so the error text can include the failing locator; it stays
		// null if buildCaptureUrl itself threw.
		String locator = null;
		try {  
			try {
				locator = CaptureConfig.buildCaptureUrl(snapshot, vType, vSize);
				player = Manager.createPlayer(locator);
				// A null player is turned into an exception so it also takes the fallback path.
				if(player==null)throw new Exception("null");
			}catch(Exception e) {
				if(fallback) {
					// The fallback drops the caller's type and size, so the URL comes from stored
					// settings only.
					locator = CaptureConfig.buildCaptureUrl(snapshot, null, null);
					player = Manager.createPlayer(locator);
				}else throw e;
			}
			player.realize();
			player.prefetch();
			videoControl = (VideoControl)player.getControl("VideoControl");
			// USE_GUI_PRIMITIVE yields an LCDUI Item showing the live viewfinder, centred on its
			// own line in the form.
			Item video = (Item)videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
			video.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
			form.append(video);

			 // Start playing the video.
			player.start();    

			navigator.show(form);  
		}catch(Exception e) {
			release(after);
			String error = Messages.text(Messages.videoError)+": "+locator;
			if(c!=null)c.onError(error);
			Messages.showError(error, e, commandListener, after);
		}
	}


	/**
	 * Records captured stream
	 * @param after
	 * @param fallback
	 * @param c
	 * @param commandListener
	 */	
	public static void startRecording(
		Displayable after, boolean fallback, final MediaCallback c, final CommandListener commandListener, 
		String vType, String vSize,boolean videoAudio) 
	{
		try {
			// Create a recorder
			recordControl = (RecordControl)MediaCapture.player.getControl("RecordControl");

			// A limit of zero or less leaves the recorder's own limit unchanged.
			int sizeLimit = c.getSizeLimit(); 	
			if (sizeLimit > 0) {
				//			limit size
				recordControl.setRecordSizeLimit( sizeLimit );
			}

			// Save recorded bytes to a buffer
			recordBuffer = new ByteArrayOutputStream();

			// Start recording
			recordControl.setRecordStream(recordBuffer);
			recordControl.startRecord();

			// Start the player
			MediaCapture.player.start();     

			// Stop replaces Start; back is removed and added again so it is placed after Stop.
			form.removeCommand(startCommand);
			form.removeCommand(navigator.backCommand);
			form.addCommand(stopCommand); //add stop command
			form.addCommand(navigator.backCommand);

		}catch(Exception e) {			  
			int errorCode = Messages.recordError;

			// A null recordControl here means no recorder was obtained from the player; with
			// fallback set this is reported as noRecorder instead of a general record error.
			if(recordControl==null && fallback) {
				errorCode = Messages.noRecorder; 
			}

			release(after);
			String error = Messages.text(errorCode);
			c.onError(error);
			Messages.showError(error, e, c, after);			 		  	
		}
	}  

	/**
	 * Stops audio or video recording 
	 * @param after
	 * @param currScreen
	 * @param c
	 * @param refresher
	 * @return true if the recording was stored
	 */
	public static boolean stopRecording(Displayable after, Displayable currScreen, final MediaCallback c, final Refreshable refresher) 
	{
		try {       

			// Stop the recording
			recordControl.commit();
			// The optional refresher is updated right after commit, before the data is handed
			// over.
			if(refresher!=null) {
				refresher.refresh();
				refresher.repaint();
			}

			c.setContentType(recordControl.getContentType());

			// Get the recorded bytes
			c.setData(recordBuffer.toByteArray());
			// The buffer reference is dropped after copying, and the player is closed and nulled,
			// so release does not close them again.
			recordBuffer = null;

			// close open resources  
			player.deallocate();  
			player.close();  
			player = null;

			// State is released and 'after' shown before onComplete runs.
			release(after);
			c.onComplete();
			
			Messages.reset();
			return true;
		}catch(Exception e) {
			// On failure the user is returned to currScreen rather than 'after'.
			release(currScreen);
			String error = Messages.text(Messages.stopError);
			c.onError(error);
			Messages.showError(error, e, c, currScreen);
			return false;
		}
	}                   

	/**
	 * Takes snapshot
	 * @param currScreen
	 * @param after
	 * @param c
	 * @param type
	 * @param sizes
	 * @param fallback
	 * @param videoCodec
	 * @param vSize
	 * @return true if a snapshot was taken
	 */
	public static boolean takeSnapshot(
		Displayable currScreen, Displayable after, final MediaCallback c, 
		String type, String sizes, boolean fallback, 
		String videoCodec, String vSize, boolean videoAudio,boolean visible)
	{
		byte[] snapshot = null;

		try {  

			// Without an explicit next screen, success returns to currScreen.
			if(after==null)after = currScreen;

			// Create the snapshot
			// The default encoding is png
			String extension = type;
			if(extension==null)extension = CaptureConfig.getEncoding();
			// Example: type null and no stored encoding gives extension "png" and content type
			// "image/png".
			if(extension==null || extension.length()<=0)extension = "png";

			if(c!=null)c.setContentType("image/"+extension);

			try {
			// The options may be null, which getSnapshot takes as the device default; if the
			// player rejects them with a MediaException, the bare extension is tried instead.
			String options = CaptureConfig.buildSnapshotOptions(type, sizes);
				try {
					snapshot = videoControl.getSnapshot(options);
				}catch(MediaException e) {		
					snapshot = videoControl.getSnapshot(extension);
				}		
			}catch(Exception e) {
				// Other exceptions retry from stored settings only, resetting the content type to
				// the stored encoding or png.
				if(fallback) {
					String encoding = CaptureConfig.getEncoding();
					if(encoding==null || encoding.length()<=0)encoding = "png";

					if(c!=null)c.setContentType("image/"+encoding);

					//fallback
					try {
						snapshot = videoControl.getSnapshot(CaptureConfig.buildSnapshotOptions(null, null));
					}catch(MediaException e2) {				
						snapshot = videoControl.getSnapshot(null);
					}		
				}else throw e;
			}

			// An empty snapshot counts as a failure and goes through the error path.
			if (snapshot==null || snapshot.length==0) {
				throw new Exception ("nothing recorded!");
			}

			// Get the snapshot binary data
			c.setData(snapshot);
			snapshot = null;

			release(after);
			
			c.onComplete();
			
			return true;
		}catch(Exception e) {
			String error = Messages.text(Messages.snapshotError);
			release(currScreen);
			if(c!=null)c.onError(error);
			Messages.showError(error, e, c, form);
		}
		// Reached only after the catch block.
		return false;
	}

	/**
	 * Sends image or audio/video
	 * @param c
	 * @param context
	 * @param controller
	 * @param mediaType 0 = image, 1 = audio, otherwise video
	 */
	public static void sendMedia(final MediaCallback c, TaskContext context, Task controller, int mediaType) {	

		// cap is the u attribute of the media tag and, prefixed with "l", the name of the archive
		// entry; tag fills the t or l attribute.
		final String cap = "cap";
		final String tag = "lnc";

		int errorCode = Messages.defaultError;
		String source = null;

		// mediaType 0 yields an image tag, 1 an aud tag and any other value a vid tag; the audio
		// and video tags carry the content type.
		if(mediaType==0) {
			source = "<image t=\"r"+tag+"\" u=\""+cap+"\">";
			errorCode = Messages.imageType;
		}else if(mediaType==1) {
			source = "<aud l=\""+tag+"\" u=\""+cap+"\" c=\""+c.getContentType()+"\">";
		}else {
			source = "<vid l=\""+tag+"\" u=\""+cap+"\" c=\""+c.getContentType()+"\">";
			errorCode = Messages.videoType;
		}


		//build mms
		String mms = "<ps t=\""+Messages.label(Messages.title)+"\"><pa>";
		// Size is shown in whole kilobytes by integer division, e.g. 5300 bytes gives 5KB and
		// anything under 1024 bytes gives 0KB.
		mms += (cap==null ? "Error NULL!" : Messages.text(errorCode)+(c.getData(context).length/1024)+"KB, "+c.getContentType()+"<br/>"+source);
		mms += "</pa></ps>";

		//add the media file
		ArchiveWriter w = new ArchiveWriter();		
		// A failure while adding the media shows sendError, and the page is not sent.
		DataSink data = DataBuilder.create(false, w, null);
		try {
			w.add(c.getData(context), "l"+cap, data);
		}catch(Exception e) {
			e.printStackTrace();
			Messages.showError(Messages.text(Messages.sendError),e,context, null);
			return;
		}
		
		//delete task and send mms
		TaskUtils.clearTask(controller);
		try {

			// The page is encoded with the platform default charset and run together with the
			// archive on the main screen, which is then shown and stored as the context's current
			// screen.
			TaskRunner.run(navigator.mainScreen, DataBuilder.build(mms.getBytes(), "#", "", navigator.mainScreen, context, w, data, null), null);

			//show main form
			navigator.show(navigator.mainScreen);
			context.screen = navigator.mainScreen;
		}catch (Exception e) {
			Messages.showError(Messages.text(Messages.sendError),e,context, null);
			TextUtils.logError(e, "dotask");
		}
	}
	
	/**
	 * Creates capture form
	 * @param commandListener
	 */
	private static void createForm(CommandListener commandListener) {
		// Starts with Start and back only; startRecording later swaps Start for Stop.
		form = new Form(Messages.label(Messages.title));  
		form.addCommand(startCommand); 	
		form.addCommand(navigator.backCommand);
		
		form.setCommandListener(commandListener);
	}
	
	/**
	 * Closes all resources
	 * @param before
	 */
	public static void release(Displayable before) {
		// Shows 'before' first, then clears and closes the session; exceptions, including an
		// interrupted sleep, are swallowed so release always returns normally.
		navigator.show(before);
		
		//Release all resources
		try{
			recordControl = null;
			videoControl = null;
			if(player!=null)PlayerHelper.closePlayer(player);        
			player = null;

			form = null;
			
			TextUtils.closeQuietly(recordBuffer);
			recordBuffer = null;
			
			Messages.reset();
			Thread.sleep(25);
		}catch(Exception e) {}
	}



}
