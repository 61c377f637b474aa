package com.zalvodor.m.capture.app;

import com.zalvodor.m.task.TaskContext;
import com.zalvodor.m.ui.ScreenManager;
import com.zalvodor.m.util.Messages;
import com.zalvodor.media.capture.MediaCapture;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The running app: its main screen, whose commands start the captures and send the last one,
 * and the commands of the capture form
 */
public class AppContext extends TaskContext implements CommandListener {

	public CaptureCallback log = new CaptureCallback();
	public Command audio = new Command(Messages.label(Messages.audioLabel), Command.SCREEN, 1);
	public Command video = new Command(Messages.label(Messages.videoLabel), Command.SCREEN, 2);
	public Command snapshot = new Command(Messages.label(Messages.snapshotLabel), Command.SCREEN, 3);
	public Command send = new Command(Messages.label(Messages.sendLabel), Command.SCREEN, 4);
	/** What the capture form takes: 0 a snapshot, 1 audio, 2 video */
	private int mode = 0;

	/**
	 * Creates the main screen and the ScreenManager, and shows the main screen
	 * @param display
	 */
	public AppContext(Display display) {
		Form main = new Form(Messages.label(Messages.title));
		main.append(log.status);
		main.addCommand(audio);
		main.addCommand(video);
		main.addCommand(snapshot);
		main.addCommand(send);
		main.setCommandListener(this);
		new ScreenManager(display, main).show(main);
		screen = main;
	}

	public void commandAction(Command c, Displayable d) {
		Form main = ScreenManager.instance.mainScreen;
		if(c==audio) {
			mode = 1;
			MediaCapture.playAudio(this, main, null, true);
		}else if(c==video || c==snapshot) {
			mode = c==video ? 2 : 0;
			MediaCapture.playVideo(this, main, log, mode==0, null, null, true, mode==2);
		}else if(c==MediaCapture.startCommand) {
			if(mode==0)MediaCapture.takeSnapshot(d, main, log, null, null, true, null, null, false, true);
			else MediaCapture.startRecording(main, true, log, this, null, null, mode==2);
		}else if(c==MediaCapture.stopCommand) {
			MediaCapture.stopRecording(main, d, log, log);
		}else if(c==ScreenManager.instance.backCommand) {
			MediaCapture.release(main);
		}else if(c==send && log.getData(this)!=null) {
			String type = log.getContentType();
			MediaCapture.sendMedia(log, this, task, type.startsWith("image/") ? 0 : type.startsWith("audio/") ? 1 : 2);
		}
	}
}
