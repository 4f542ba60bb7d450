/*
 * Compiles MML text into binary command buffers for MMLPlayer, one buffer per comma-separated part
 * and at most SCORE_MAX_NUM parts. compile strips whitespace from each part, lowercases it and
 * walks it one command letter at a time. Each read method parses its letter's numeric argument,
 * then either updates the shared MMLCompileSetting or writes commands to the part's
 * DataOutputStream, and returns the index of the next unread character. Notes and rests become
 * Tone, Rest and Slur records whose frequency and millisecond length come from the current octave,
 * tempo, default length and gate time, so settings must come before the notes they affect.
 */
package com.prisatra.aldiov2engine.mml;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MMLCompiler {

	/**
	 * Bounds checked by readOctave, readOctaveUp and readOctaveDown; values outside them are
	 * logged and ignored.
	 */
	final static int MAX_OCTAVE   = 9;
	final static int MIN_OCTAVE   = 0;
	/**
	 * Range of the v command's percentage, which readVolume scales to 0..32767.
	 */
	final static int MAX_VOLUME   = 100;
	final static int MIN_VOLUME   = 0;
	/**
	 * Current parser state; compile replaces it with fresh defaults at the start of each part, so
	 * settings never carry over from one part to the next.
	 */
	MMLCompileSetting setting;
	
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Tuning reference: note number 69 sounds at 440 Hz, used by the equal-temperament formula in
	 * readNote.
	 */
	float concertPitch = 440;
	int concertPitchNoteNumber = 69;
	
	/**
	 * Returns the index just past at most digitNum consecutive digits starting at index, or index
	 * itself when there are none; for example "c123" read from 1 with 2 digits returns 3.
	 */
	private int readNumber(String str, int index, int digitNum){
		int charIndex = index;
		while(charIndex - index < digitNum && charIndex < str.length() && Character.isDigit(str.charAt(charIndex)))charIndex++;
		
		return charIndex;
	}
	
	/**
	 * Returns the index just past a run of '.' characters, each one a dot on the preceding length.
	 */
	private int readDot(String str, int index){
		int charIndex = index;
		while( charIndex < str.length() && '.' == str.charAt(charIndex))charIndex++;
		
		return charIndex;
	}
	
	/**
	 * Parses a note letter with an optional '+' or '-', up to two length digits, dots and a
	 * trailing '&'. It writes a Tone command, plus a Rest for the gated-off part and a Slur when
	 * tied, and returns the next index.
	 */
	private int readNote( DataOutputStream os, String mml, int index, char commandChar){
		
		boolean isSlur = false;
		
		// MMLの文字から音名を設定。
		int noteNumber = 0;
		// Semitone offsets from c within the octave.
		if('c' == commandChar){
			noteNumber = 0;
		}else if('d' == commandChar){
			noteNumber = 2;
		}else if('e' == commandChar){
			noteNumber = 4;
		}else if('f' == commandChar){
			noteNumber = 5;
		}else if('g' == commandChar){
			noteNumber = 7;
		}else if('a' == commandChar){
			noteNumber = 9;
		}else if('b' == commandChar){
			noteNumber = 11;
		}
		
		// #, -の解析
		int nc = index + 1;
		// '+' raises and '-' lowers the note by a semitone, and index moves past the sign so the
		// length digits are read after it; in octave 4, "c-" gives 60 - 1 = 59, which is b of the
		// octave below.
		if( nc < mml.length() && mml.charAt(nc) == '+' ){
			++noteNumber;
			++index;
		}else if( nc < mml.length() && mml.charAt(nc) == '-' ){
			--noteNumber;
			++index;
		}
		
		// 音符の解析
		int intBeginIndex = index + 1;
		int intEndIndex = readNumber(mml, intBeginIndex, 2);
		int divideNum = setting.noteDivideNumber;
		if(intEndIndex - intBeginIndex > 0){
			divideNum = Integer.valueOf(mml.substring(intBeginIndex, intEndIndex));
		}
		
		// 音符の分割数が不正な場合は音符が無いものとして、コマンド位置を次に進める。
		if(divideNum <= 0) return intEndIndex;

		// 付点を読み取り。
		int dotBeginIndex = intEndIndex;
		int dotEndIndex = readDot(mml, intEndIndex);
		int dotNum = dotEndIndex - dotBeginIndex;
		
		// BPM, 分割数を考慮して音符の長さを算出する。
		double durationMSec = ( 2.0 - 1.0 / Math.pow(2, dotNum) ) * 60.0 * 1000.0 * 4.0 / divideNum / setting.tempo;
		
		// 次の文字がスラーかどうか解析
		if(dotEndIndex < mml.length() && '&' == mml.charAt(dotEndIndex)){
			// スラーの場合、位置を次に進めてから、前の音を継続させる。
			++dotEndIndex;
			isSlur = true;
		}
		
		// 音の長さを設定
		int restTime = (short)durationMSec;
		short commandObject = (short)durationMSec;
		if(!isSlur) commandObject *= setting.gateTimeRate;
		restTime -= commandObject;
		
		// オクターブを変えずに発音すると、基準のオクターブとnoteNumberの違いにより、音程が異なる。
		// 補正を行う。
		double commandPitch = setting.octave + 1;
		commandPitch *= 12;
		commandPitch += noteNumber;
		commandPitch -= concertPitchNoteNumber;
		commandPitch /= 12; 
		commandPitch = Math.pow(2, commandPitch);
		
		// 最終的な周波数
		float commandFrequency = concertPitch * (float)commandPitch;
		
		// データ書き込み。
		try {
			// The record layout is a type byte, a big-endian float in Hz and a short in ms; the
			// player reads it back with ByteBuffer getFloat and getShort, whose default order is
			// also big-endian.
			os.writeByte(MMLPlayer.CommandType.Tone.getValue());
			os.writeFloat(commandFrequency);
			os.writeShort(commandObject);
			if( restTime > 0){
				os.writeByte(MMLPlayer.CommandType.Rest.getValue());
				os.writeShort(restTime);
			}
			if(isSlur){
				os.writeByte(MMLPlayer.CommandType.Slur.getValue());
			}
		} catch (IOException e) {
			Log.w(TAG, "An error occurred when writing a tone command. message : " + e.getMessage());
		}
		
		return dotEndIndex;
	}
	
	
	/**
	 * Parses 'r' with the same length and dot rules as a note and writes a single Rest command of
	 * the full length, with no gate time applied.
	 */
	private int readRest(DataOutputStream os, String mml, int index){
		
		int intBeginIndex = index + 1;
		int intEndIndex = readNumber(mml, intBeginIndex, 2);
		int divideNum = setting.noteDivideNumber;
		if(intEndIndex - intBeginIndex > 0){
			divideNum = Integer.valueOf(mml.substring(intBeginIndex, intEndIndex));
		}
		
		// 音符の分割数が不正な場合は休符は無いものとして、コマンド位置を次に進める。
		if(divideNum <= 0) return intEndIndex;

		// 付点を読み取り。
		int dotBeginIndex = intEndIndex;
		int dotEndIndex = readDot(mml, intEndIndex);
		int dotNum = dotEndIndex - dotBeginIndex;
		
		// BPM, 分割数を考慮して音符の長さを算出する。
		double durationMSec = ( 2.0 - 1.0 / Math.pow(2, dotNum) ) * 60.0 * 1000.0 * 4.0 / divideNum / setting.tempo;
		
		try {
			os.writeByte(MMLPlayer.CommandType.Rest.getValue());
			os.writeShort((short)durationMSec);
		} catch (IOException e) {
			Log.w(TAG, "An error occurred when writing a rest command. message : " + e.getMessage());
		}
		
		return dotEndIndex;
	}

	/**
	 * Reads one digit after 'o' and returns index + 2, or index + 1 when no digit follows, so a
	 * bare 'o' is skipped; "o12" sets octave 1 and leaves '2' to be skipped by compile.
	 */
	private int readOctave(String mml, int index){
		int intBeginIndex = index + 1;
		int intEndIndex = readNumber(mml, intBeginIndex, 1);
		if(intEndIndex - intBeginIndex > 0){
			int value = Integer.valueOf(mml.substring(intBeginIndex, intEndIndex));
			if(value >= MIN_OCTAVE && value <= MAX_OCTAVE){
				setting.octave = value;
			}else{
				Log.w(TAG, "Attempt to set octave out of range. value = " + value);
			}
			return index + 2;
		}
		
		return intBeginIndex;
	}
	
	/**
	 * '<' raises the octave by one and '>' lowers it; a step that would leave 0..9 is refused.
	 */
	private int readOctaveUp(int index){
		int idx = index + 1;
		int oct = setting.octave + 1; 
		if( oct <= MAX_OCTAVE){
			setting.octave = oct;
		}else{
			Log.w(TAG, "Attempt to up octave out of range. value = " + oct);
		}
		return idx;
	}
	
	private int readOctaveDown(int index){
		int idx = index + 1;
		int oct = setting.octave - 1; 
		if( oct >= MIN_OCTAVE){
			setting.octave = oct;
		}else{
			Log.w(TAG, "Attempt to down octave out of range. value = " + oct);
		}
		return idx;
	}

	/**
	 * Reads up to three digits after 'q' as a gate percentage from 1 to 100 and stores it as a
	 * fraction; q0 or q150 are logged and ignored. Only later non-tied notes use it.
	 */
	private int readGateTime( String mml, int index){
		int gateBeginIndex = index + 1;
		int gateEndIndex = readNumber(mml, gateBeginIndex, 3);
		if(gateEndIndex - gateBeginIndex > 0){
			int value = Integer.valueOf(mml.substring(gateBeginIndex, gateEndIndex));
			if(value > 0 && value <= 100){
				setting.gateTimeRate = (double)value/100.0;
			}else{
				Log.w(TAG, "Attempt to set gate time out of range. value = " + value);
			}
		}
		return gateEndIndex;
	}
	
	/**
	 * Reads up to four digits after 't'; only a positive tempo is kept, because tempo divides the
	 * note length in readNote.
	 */
	private int readTempo( String mml, int index){
		int tempoBeginIndex = index + 1;
		int tempoEndIndex = readNumber(mml, tempoBeginIndex, 4);
		if(tempoEndIndex - tempoBeginIndex > 0){
			int value = Integer.valueOf(mml.substring(tempoBeginIndex, tempoEndIndex));
			if(value > 0) setting.tempo = value;
		}else{
			Log.w(TAG, "Failed to set tempo");
		}
		return tempoEndIndex;
	}
	
	/**
	 * Up to three digits after 'l' set the length used by notes and rests that give no digits of
	 * their own; l0 is ignored.
	 */
	private int readNoteDivideNumber( String mml, int index){
		int nbeginIndex = index + 1;
		int nEndIndex = readNumber(mml, nbeginIndex, 3);
		if(nEndIndex - nbeginIndex > 0){
			int value = Integer.valueOf(mml.substring(nbeginIndex, nEndIndex));
			if(value > 0) setting.noteDivideNumber = value;
		}else{
			Log.w(TAG, "Failed to set note divide number");
		}
		return nEndIndex;
	}
	
	/**
	 * Up to three digits after 'v' give a percentage from 0 to 100, written as a Volume command
	 * scaled to 0..32767; v50 writes 16383, and values over 100 write nothing.
	 */
	private int readVolume( DataOutputStream os, String mml, int index){
		int vbeginIndex = index + 1;
		int vEndIndex = readNumber(mml, vbeginIndex, 3);
		if(vEndIndex - vbeginIndex > 0){
			int value = Integer.valueOf(mml.substring(vbeginIndex, vEndIndex));
			if(value >= MIN_VOLUME && value <= MAX_VOLUME){
				short commandVolume = (short)(value * 32767.0/100.0);
				try {
					os.writeByte(MMLPlayer.CommandType.Volume.getValue());
					os.writeShort(commandVolume);
				} catch (IOException e) {
					Log.w(TAG, "An error occurred when writing a change volume command. message : " + e.getMessage());
				}
			}
		}else{
			Log.w(TAG, "Failed to read volume");
		}
		return vEndIndex;
	}

	private int readTone( DataOutputStream os, String mml, int index){
		int tbeginIndex = index + 1;
		int tEndIndex = readNumber(mml, tbeginIndex, 1);
		if(tEndIndex - tbeginIndex > 0){
			int value = Integer.valueOf(mml.substring(tbeginIndex, tEndIndex));
			MMLPlayer.WaveGeneratorType waveGeneratorType = 
					MMLPlayer.WaveGeneratorType.fromShort((short)value);
			if(null != waveGeneratorType && waveGeneratorType != MMLPlayer.WaveGeneratorType.Rest){
				try {
					os.writeByte(MMLPlayer.CommandType.ToneChange.getValue());
					os.writeShort(value);
				} catch (IOException e) {
					Log.w(TAG, "An error occurred when writing a tone change command. message : " + e.getMessage());
				}
			}
		}else{
			Log.w(TAG, "Failed to read tone");
		}
		return tEndIndex;
	}

	/**
	 * Returns null when there are more parts than the player accepts. String.split drops trailing
	 * empty parts, so "cde," yields a single buffer.
	 */
	public ByteBuffer[] compile(String mmlScore){
	
		String[] scores = mmlScore.split(",");
		if(MMLPlayer.SCORE_MAX_NUM < scores.length ) return null;
		
		ByteBuffer[] commandBuffers = new ByteBuffer[scores.length];
		
		// スコアの数だけ繰り返す。
		for(int sidx = 0; sidx < scores.length; ++sidx){
		
			// 空白文字は削除する。 
			String mml = scores[sidx].replaceAll("\\s+", "");
			// Lowercasing lets upper-case commands such as 'C' or 'T' match the letter tests
			// below.
			mml = mml.toLowerCase();
		
			
			ByteArrayOutputStream streamCommand = new ByteArrayOutputStream();
			DataOutputStream osCommand = new DataOutputStream(streamCommand);
				
			// 再生設定を毎回初期化
			setting = new MMLCompileSetting();
			
			int index = 0;
			// Every branch returns an index past the current one, so the loop always advances and
			// stops at the part's length.
			while( index < mml.length() ){
			
				char command = mml.charAt(index);
				
				if('a' <= command && command <= 'g'){
					// 音のコマンド処理。
					index = readNote( osCommand, mml, index, command );
				}else if( 'r' == command ){
					// 休符のコマンド処理。
					index = readRest( osCommand, mml, index );
				}else if('o' == command){
					// オクターブ変更のコマンド処理。
					index = readOctave( mml, index );
				}else if('<' == command){
					// オクターブ繰り上げのコマンド処理。
					index = readOctaveUp( index );
				}else if('>' == command){
					// オクターブ繰り下げのコマンド処理。
					index = readOctaveDown( index );
				}else if('q' == command){
					// 音の長さを実長の何パーセントにするかを設定するコマンド処理。
					index = readGateTime( mml, index );
				}else if('t' == command){
					// BPMを設定するコマンド。
					index = readTempo( mml, index );
				}else if('l' == command){
					// デフォルトの音符分割数を変更するコマンド
					index = readNoteDivideNumber( mml, index );
				}else if('v' == command){
					// 音量を変更するコマンド
					index = readVolume( osCommand, mml, index );
				}else if('@' == command){
					// 音色のコマンド
					index = readTone( osCommand, mml, index );
				}else{
					// 未定義
					index++;
				}
			}
			
			if(index < mml.length()) return null;
			
			// The buffer wraps the stream's bytes with position 0, so the player reads from the
			// first command.
			commandBuffers[sidx] = ByteBuffer.wrap(streamCommand.toByteArray());
		}

		return commandBuffers;
	}
	
	/**
	 * Per-part defaults: octave 4, 120 beats per minute, quarter-note length and full gate time.
	 */
	class MMLCompileSetting
	{
		int octave = 4;
		int tempo = 120;
		int noteDivideNumber = 4;
		double gateTimeRate = 1.0;
	}

}
