/*
 * Plays short sound effects through a MIDI synthesizer or an external MIDI receiver. A single
 * lazily created instance opens the device named by the MIDI_PORT environment variable, or else
 * the default synthesizer, and wraps its channel slots in TpChannel objects. A note claims a free
 * channel, sends note-on, and schedules a StopNote on the shared timer, which sends note-off and
 * frees the channel; delayed notes pass through StartNote first. Volume is a static value from 0
 * to 100 that maps to MIDI controllers 7 and 39, and whole MIDI streams are played on a PlayWorker
 * thread through the system sequencer.
 */
package com.welrator.cdinnovation.tp.sound;

import com.welrator.cdinnovation.tp.timer.TpTimer;
import com.welrator.eib.ctrl.EibTimer;
import com.welrator.eib.ctrl.EibTimerTask;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;

import org.apache.log4j.Logger;

/**
 * Only getSound creates an instance, so all note and channel state belongs to that one object
 * until shutdownSound drops it.
 */
public class TpSound
{
protected static Logger log = Logger.getLogger(TpSound.class);

/* **********************
    Sound/Midi settings
   ********************** */
/**MIDI event on symbol press*/
public static final int SND_PRESS = 1;
/**MIDI event on symbol release*/
public static final int SND_RELEASE = 2;
/**MIDI event on symbol repeat*/
public static final int SND_REPEAT = 3;
/**MIDI event on long push*/
public static final int SND_LONG_PUSH = 4;
/**MIDI event on ultra long push*/
public static final int SND_ULONG_PUSH = 5;
/**MIDI test event*/
public static final int SND_TEST = 6;

/**MIDI file directory for internal (builtin) MIDI files*/
private static final String MIDI_DIR = "com/welrator/cdinnovation/tp/sound/";

/**Internal (builtin) MIDI effects*/
private static final String internalMidis[] = {
	null,
	"press.mid",
	"release.mid",
	"repeat.mid",
	"longpush.mid",
	"ulongpush.mid"
};
/**Default volume level used for sound*/
private static double volume = 50;

/**TP Synthesizer presented as JAVA-API*/
private Synthesizer synt = null;

/**TP Synthesizer presented as MIDI-device object*/
private MidiDevice recvDev = null;

/**TP Synthesizer presented as MIDI-receiver object*/
private Receiver recv = null;

/**Array of available MIDI synthesizer channels*/
private TpChannel channels[];

/**
 * Works in one of two modes. When ch is set, every call goes straight to the synthesizer's
 * MidiChannel. When ch is null, calls become ShortMessages on MIDI channel id, sent to the outer
 * recv, and they are dropped if recv is null.
 */
private class TpChannel
{
	int id;
	MidiChannel ch = null;
	/**
	 * Read only in receiver mode, where noteOn drops notes while this is set.
	 */
	boolean mute = false;
	/**
	 * Cleared by getFreeChannel and set again by releaseChannel; both are synchronized on the
	 * TpSound instance.
	 */
	boolean free = true;

	TpChannel(int _id, MidiChannel _ch)
	{
		id = _id;
		ch = _ch;
	}

	void resetAllControllers()
	{
		// Receiver mode has no MidiChannel method, so it sends the Reset All Controllers
		// controller instead.
		if (ch != null) ch.resetAllControllers();
		else controlChange(CTRL_ResetAllControllers, 0);
	}

	void allSoundOff()
	{
		if (ch != null) ch.allSoundOff();
		else controlChange(CTRL_AllSoundOff, 0);
	}

	void setMono(boolean mono)
	{
		if (ch != null) ch.setMono(mono);
	}

	void setMute(boolean _mute)
	{
		mute = _mute;
		// In receiver mode nothing mutes the device, so muting sends All Sound Off to stop notes
		// already sounding; unmuting sends nothing.
		if (ch != null) ch.setMute(_mute);
		else if (mute) allSoundOff();
	}

	void programChange(int program)
	{
		if (ch != null) ch.programChange(program);
		else if (recv != null) {
			ShortMessage msg = new ShortMessage();
			try {
				msg.setMessage(ShortMessage.PROGRAM_CHANGE, id, program, 0);
				// A timestamp of -1 asks the receiver to act at once, per the javax.sound.midi
				// Receiver contract.
				recv.send(msg, -1L);
			} catch (InvalidMidiDataException ex) {
				ex.printStackTrace();
			}
		}
	}

	void noteOn(int noteNumber, int velocity)
	{
		if (ch != null) ch.noteOn(noteNumber, velocity);
		else if (recv != null) {
			if (mute) return;
			ShortMessage msg = new ShortMessage();
			try {
				msg.setMessage(ShortMessage.NOTE_ON, id, noteNumber, velocity);
				recv.send(msg, -1L);
			} catch (InvalidMidiDataException ex) {
				ex.printStackTrace();
			}
		}
	}

	void noteOff(int noteNumber)
	{
		// In receiver mode the one-argument form sends a release velocity of 127.
		if (ch != null) ch.noteOff(noteNumber);
		else noteOff(noteNumber, 127);
	}

	void noteOff(int noteNumber, int velocity)
	{
		if (ch != null) ch.noteOff(noteNumber, velocity);
		else if (recv != null) {
			ShortMessage msg = new ShortMessage();
			try {
				msg.setMessage(ShortMessage.NOTE_OFF, id, noteNumber, velocity);
				recv.send(msg, -1L);
			} catch (InvalidMidiDataException ex) {
				ex.printStackTrace();
			}
		}
	}

	void controlChange(int controller, int value)
	{
		if (ch != null) ch.controlChange(controller, value);
		else if (recv != null) {
			ShortMessage msg = new ShortMessage();
			try {
				msg.setMessage(ShortMessage.CONTROL_CHANGE, id, controller, value);
				recv.send(msg, -1L);
			} catch (InvalidMidiDataException ex) {
				ex.printStackTrace();
			}
		}
	}
}
/********************************/
private static final int CTRL_AllSoundOff = 120;
/**
 * Standard MIDI channel-mode controller numbers, used by TpChannel when it has no MidiChannel.
 */
private static final int CTRL_ResetAllControllers = 121;
private static final int CTRL_AllNotesOff = 123;

/**
 * Runs the immediate playNote when the delay expires, so the channel is claimed at start time and
 * not when the task is scheduled.
 */
private class StartNote extends EibTimerTask
{
int noteNumber;
long playTime;
StartNote(int _nn, long _time)
{
noteNumber = _nn;
playTime = _time;
}
public void run()
{
playNote(noteNumber, playTime);
}
};
/********************************/
private class StopNote extends EibTimerTask
{
TpChannel channel;
int noteNumber;
StopNote(TpChannel _ch, int _nn)
{
channel = _ch;
noteNumber = _nn;
}
public void run()
{
// The note-off goes before the release so the next claimer never gets a channel that still sounds
// this note.
channel.noteOff(noteNumber);
releaseChannel(channel);
}
};
/********************************/
private TpSound()
{
	String midi_port = null;
	// System.getenv can throw SecurityException; any failure leaves midi_port null, and the
	// default synthesizer is tried.
	try {
		midi_port = System.getenv("MIDI_PORT");
		if (midi_port != null) midi_port = midi_port.trim();
	} catch (Throwable th) {
		log.info("MIDI_PORT envvar is not defined! Try to locate default one!");
	}

	try
	{
		synt = null;
		// A named device is searched only when MIDI_PORT is non-blank. Matching ignores case and
		// accepts either the device name or its description.
		if (midi_port != null && midi_port.length() > 0)
		{
			MidiDevice.Info[] infos = null;
			try {
				infos = MidiSystem.getMidiDeviceInfo();
			} catch (Throwable th) {
				synt = null;
				recv = null;
				recvDev = null;
				log.fatal("Fatal error on initialization! Unable to getMidiDeviceInfo()! Disable sound system!");
				return;
			}

			// The first match that works wins. A Synthesizer is kept unopened and opened further
			// down, while any other device is opened and kept only if it yields a Receiver.
			for (int i=0; i<infos.length; ++i) {
				log.info("MidiDevice: " + infos[i].getName() +
					" desc:" + infos[i].getDescription() +
					" vendor:" + infos[i].getVendor() +
					" ver:" + infos[i].getVersion()
				);

				if (midi_port.equalsIgnoreCase(infos[i].getName()) ||
					midi_port.equalsIgnoreCase(infos[i].getDescription()))
				{
					MidiDevice device = MidiSystem.getMidiDevice(infos[i]);
					log.info("Try to open MidiDevice: " + infos[i].getDescription() +
						" maxTransmitters="+device.getMaxTransmitters() +
						" maxReceivers="+device.getMaxReceivers()
					);

					if (device instanceof Synthesizer) {
						synt = (Synthesizer)device;
						log.info("MidiDevice is valid Synthesizer!");
						break;
					} else {
						device.open();
						try {
							recv = device.getReceiver();
						} catch (MidiUnavailableException ex) {
							recv = null;
						}
						if (recv != null) {
							recvDev = device;
							log.info("MidiDevice has valid Receiver!");
							break;
						} else {
							device.close();
							log.info("MidiDevice is nor Synthesizer, nor Receiver. Skip!");
						}
					}
				}
			}

			if (synt == null && recv == null)
				log.fatal("Unable to find MIDI Synthesizer device with name '" + midi_port +
					"'! Try to locate default one!");
		}

		if (synt == null && recv == null)
		{
			// Fallback when nothing matched or MIDI_PORT was unset; this leaves the instance in
			// synthesizer mode.
			synt = MidiSystem.getSynthesizer();
			if (synt == null) {
				log.fatal("Unable to find MIDI Synthesizer in system! Disable Sound Effects!");
				return;
			}
		}

		// Only the synthesizer is opened here, because a receiver device was already opened inside
		// the loop.
		if (synt != null) synt.open();
	}
	catch (MidiUnavailableException ex)
	{
		// getMidiDevice, open and getSynthesizer throw this; all device fields are cleared, so
		// later calls see no sound device and return early.
		synt = null;
		recv = null;
		recvDev = null;
		log.fatal("Unable to create/open MIDI Synthesizer: " + ex.getMessage());
		return;
	}

	// chs stays null in receiver mode, and the 8 channels built below use ids 0 to 7 as raw MIDI
	// channel numbers.
	MidiChannel chs[] = null;
	if (synt != null) {
		chs = synt.getChannels();
		if (chs == null || chs.length == 0) {
			synt.close();
			log.fatal("No free MIDI channels!");
			synt = null;
			return;
		}
	}

	/* Construct TpChannels */
	if (chs != null) channels = new TpChannel[chs.length];
	else channels = new TpChannel[8];

	boolean hasFreeChannels = false;
	for (int i=0; i<channels.length; ++i)
	{
		// Synthesizer mode mirrors the synthesizer's channel array, and null slots stay null, so
		// every later loop skips nulls.
		if (chs != null) {
			if (chs[i] == null)
				channels[i] = null;
			else {
				channels[i] = new TpChannel(i, chs[i]);
			}
		} else {
			channels[i] = new TpChannel(i, null);
		}

		// Each usable channel starts from a known state (reset, silent, polyphonic, unmuted)
		// before its program is set.
		if (channels[i] != null) {
			channels[i].resetAllControllers();
			channels[i].allSoundOff();
			channels[i].setMono(false);
			channels[i].setMute(false);
			channels[i].programChange(80); //80 - Square 1
			hasFreeChannels = true;
		}
	}

	// When every slot was null, everything opened is closed and all fields are cleared, matching
	// the other failure paths.
	if (!hasFreeChannels) {
		if (synt != null) synt.close();
		if (recv != null) recv.close();
		if (recvDev != null) recvDev.close();
		log.fatal("No free MIDI channels!");
		synt = null;
		recv = null;
		recvDev = null;
		channels = null;
		return;
	}
}
/********************************/
private void shutdown()
{
	/* Deactivate only pre-defined channels */
	for (int i=0; channels!=null && i<channels.length; ++i)
	{
		// Only silences and closes; pending StopNote tasks still hold their TpChannel references.
		if (channels[i] != null)
		{
			channels[i].allSoundOff();
		}
	}

	if (synt != null) synt.close();
	if (recv != null) recv.close();
	if (recvDev != null) recvDev.close();
	synt = null;
	recv = null;
	recvDev = null;
	channels = null;
}
/********************************/
private synchronized TpChannel getFreeChannel()
{
	// Returning early when no device is open also keeps the loop away from the null channels array
	// that the failure paths and shutdown leave.
	if (synt == null && recv == null) return(null);
	// A linear scan takes the lowest-numbered free channel. When every channel is busy it returns
	// null, and the caller drops the note.
	for (int i=0; i<channels.length; ++i)
		if (channels[i] != null && channels[i].free)
		{
			channels[i].free = false;
			return(channels[i]);
		}
	return(null);
}
/********************************/
private synchronized void releaseChannel(TpChannel ch)
{
	if (ch == null) return;
	ch.free = true;
	return;
}
/********************************/
private final EibTimer getTimer()
{
	return(TpTimer.getTimer());
}
/********************************/
public void playNote(int noteNumber, long playTime)
{
	// A note finds no free channel when every channel is busy, and it is then skipped without
	// error.
	TpChannel ch = getFreeChannel();
	if (ch == null) return;
	// Durations are raised to at least 50 ms; for example playNote(60, 30) sounds for 50 ms.
	// Velocity is fixed at 127, so loudness comes only from the volume controllers.
	if (playTime < 50) playTime = 50;
	ch.noteOn(noteNumber, 127);
	getTimer().schedule(new StopNote(ch, noteNumber), playTime);
}
/********************************/
public void playNote(int noteNumber, long playAfter, long playTime)
{
	if (synt == null && recv == null) return;
	// A delay of 20 ms or less plays at once. For example, a 150 ms delay schedules a StartNote
	// that runs playNote(noteNumber, playTime) 150 ms later.
	if (playAfter <= 20) {
		playNote(noteNumber, playTime);
		return;
	}
	getTimer().schedule(new StartNote(noteNumber, playTime), playAfter);
}
/********************************/
public void setVol(double v)
{
	if (v < 0) v = 0; else if (v > 100) v=100;
	// Stored even when no device is open, so play and PlayWorker see the new level.
	volume = v;
	if (synt == null && recv == null) return;
	for (int i=0; channels!=null && i<channels.length; ++i)
		if (channels[i] != null) {
			// Maps 0 to 100 onto 0 to 127 with truncation, so v=50 gives (int)63.5=63. Controller
			// 7 is channel volume and 39 is its fine counterpart, and both get the same value.
			channels[i].controlChange(7, (int)(127*v/100));
			channels[i].controlChange(39, (int)(127*v/100));
		}
}
/********************************/
private static TpSound soundInstance = null;
/********************************/
private static class ShutdownThread extends Thread
{
/**
 * Registered as a JVM shutdown hook by getSound, so the devices are closed when the process exits.
 */
public void run()
{
System.out.println("TpSound-ShutdownThread: Activated!");
shutdownSound();
}
};
/********************************/
public static synchronized TpSound getSound()
{
// The first call registers the hook, builds the device, then pushes the stored static volume into
// the new channels through setVolume and setVol.
if (soundInstance == null)
{
Runtime.getRuntime().addShutdownHook(new ShutdownThread());
soundInstance = new TpSound();
TpSound.setVolume(volume);
}
return(soundInstance);
}
/********************************/
public static synchronized void shutdownSound()
{
// Clearing the reference makes the next getSound open the device again from scratch.
if (soundInstance != null) {
	soundInstance.shutdown();
	soundInstance = null;
}
}
/********************************/
private static InputStream getInternalMidiStream(int snd)
{
	// Index 0 and out-of-range values give null; indices 1 to 5 map to the SND_PRESS to
	// SND_ULONG_PUSH files. SND_TEST is 6, which is out of range, so it has no file.
	if (snd <= 0 || snd >= internalMidis.length) return(null);
	String name = MIDI_DIR + internalMidis[snd];
	ClassLoader cl = Thread.currentThread().getContextClassLoader();
	// The resource path is resolved from the classpath root by the thread's context class loader.
	InputStream result = cl.getResourceAsStream(name);
	if (result == null)
	  	log.error("Unable to load resource as stream! path=" + name);
	return(result);
}
/********************************/
private static class PlayWorker extends Thread
{
	InputStream midiInStream;

	PlayWorker(InputStream midiInStream)
	{
		super("MidiPlayWorker");
		this.midiInStream = midiInStream;
	}

	/**
	 * Adds volume controller events at tick 0 to every track so playback starts at the current
	 * level. The three-argument setMessage targets MIDI channel 0. For example, volume 33 gives
	 * (int)41.91=41.
	 */
	private void setVolume(double volume, Sequence seq)
	{
		if (volume < 0) volume = 0;
		if (volume > 100) volume = 100;

		for (Track t: seq.getTracks())
		{
		    ShortMessage chVol = new ShortMessage();
		    ShortMessage msVol = new ShortMessage();
			try {
				chVol.setMessage(ShortMessage.CONTROL_CHANGE, 7, (int)(127*volume/100));
				msVol.setMessage(ShortMessage.CONTROL_CHANGE, 39, (int)(127*volume/100));
				t.add(new MidiEvent(chVol, 0));
				t.add(new MidiEvent(msVol, 0));
			} catch (InvalidMidiDataException ex) {
				log.error("Unable to add MIDI event!", ex);
			}
		}
	}

	public void run()
	{
		Sequence midiSeq = null;
		try {
			midiSeq = MidiSystem.getSequence(midiInStream);
			// Reads the static volume when the thread runs, not when play was called.
			setVolume(volume, midiSeq);
		} catch (InvalidMidiDataException ex) {
			log.error("Unable to construct MIDI sequence from stream!", ex);
			return;
		} catch (IOException ex) {
			log.error("Unable to read MIDI sequence from stream!", ex);
			return;
		}

		Sequencer outSeq;
		try {
			outSeq = MidiSystem.getSequencer();
		} catch (MidiUnavailableException ex) {
			log.error("Unable to get MIDI output sequencer/synthesizer!", ex);
			return;
		}

		if (!outSeq.isOpen())
			try {
				outSeq.open();
			} catch (MidiUnavailableException ex) {
				log.error("Unable to open MIDI output sequencer/synthesizer!", ex);
				return;
			}

		// Stops any sequence still running before a new one is set.
		if (outSeq.isRunning()) outSeq.stop();

		try {
			outSeq.setSequence(midiSeq);
		} catch (InvalidMidiDataException ex) {
			log.error("Unable to set MIDI sequence to MIDI output sequencer/synthesizer!", ex);
			return;
		}

		outSeq.start();
		// Polls every 500 ms until the sequence ends; an interrupt ends the wait early, and
		// playback is then stopped below.
		while (outSeq.isRunning())
		{
			try {
				Thread.sleep(500);
			} catch(InterruptedException ignore) {
				break;
			}
		}

		outSeq.stop();
		outSeq.close();
		
		try {
			// The worker owns the stream and closes it after a full playback run.
			midiInStream.close();
		} catch (IOException ex) {
			log.error("Unable to close MIDI sequence stream!", ex);
		}
	}
};
/********************************/
public static void play(InputStream midis)
{
	// A volume at or below 0.01 plays nothing. Playback runs on its own thread, so the caller is
	// not blocked.
	if (volume <= 0.01) return;
	if (midis == null) return;
	PlayWorker playWorker = new PlayWorker(midis);
	playWorker.start();
}
/********************************/
public static void play(int snd)
{
	// The first effect also opens the sound device through getSound. Unknown codes are ignored.
	if (volume <= 0.01) return;
	switch(snd)
	{
		case SND_TEST:
			// Plays a rising three-note test: 60 at once, 62 after 150 ms, 64 after 300 ms, each
			// lasting 300 ms.
			getSound().playNote(60, 300);
			getSound().playNote(62, 150, 300);
			getSound().playNote(64, 300, 300);
			break;
		case SND_PRESS:
			getSound().playNote(66, 100);
			break;
		case SND_RELEASE:
			getSound().playNote(60, 50);
			break;
		case SND_REPEAT:
			getSound().playNote(70, 50);
			break;
		case SND_LONG_PUSH:
			getSound().playNote(50, 150);
			break;
		// The same note and length as SND_LONG_PUSH.
		case SND_ULONG_PUSH:
			getSound().playNote(50, 150);
			break;
		default:
			break;
	}
}
/********************************/
public static synchronized void setVolume(double v)
{
	// With an instance, setVol both stores and applies the value; without one, the value is only
	// stored, and getSound applies it later.
	if (v < 0) v = 0; else if (v > 100) v = 100;
	if (soundInstance != null) soundInstance.setVol(v);
	else volume = v;
}
/********************************/
public static double getVolume()
{
	return(volume);
}
/********************************/
public static void main(String args[])
{
	// Plays the press effect at full volume, then the release effect at volume 33 after 200 ms.
	setVolume(100);
	play(SND_PRESS);
	try {Thread.sleep(200);} catch(InterruptedException ex) {ex.printStackTrace();}
	setVolume(33);
	play(SND_RELEASE);
}

}
