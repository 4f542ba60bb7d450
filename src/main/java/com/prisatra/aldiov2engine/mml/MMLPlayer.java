/*
 * Plays the command buffers produced by MMLCompiler as 16 kHz mono 16-bit PCM through a streaming
 * AudioTrack. play builds one Score per buffer, renders and writes the first 8000-sample block,
 * and starts the track. Each later block is rendered in onMarkerReached, when playback reaches a
 * marker kept half a block before the end of the written audio. readScore reads every Score's
 * commands in step, sample by sample, and mixes their generator outputs. The future from play
 * completes true when all scores finish, or false on stop or when a later play interrupts it.
 */
package com.prisatra.aldiov2engine.mml;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.prisatra.aldiov2engine.mml.WaveGenerator.RestGenerator;
import com.prisatra.aldiov2engine.mml.WaveGenerator.SampleManager;
import com.prisatra.aldiov2engine.mml.WaveGenerator.SawtoothGenerator;
import com.prisatra.aldiov2engine.mml.WaveGenerator.SinGenerator;
import com.prisatra.aldiov2engine.mml.WaveGenerator.SquareGenerator;
import com.prisatra.aldiov2engine.mml.WaveGenerator.TriangleGenerator;
import com.prisatra.aldiov2engine.mml.WaveGenerator.WaveGenerator;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import java8.util.concurrent.CompletableFuture;

public class MMLPlayer implements AudioTrack.OnPlaybackPositionUpdateListener{

	/**
	 * Per-part playback state: the command buffer being read, the samples left for the current
	 * tone or rest, the chosen waveform and amplitude, and one generator of each waveform type
	 * owned by this score.
	 */
	class Score
	{
		public ByteBuffer buffer;
		
		WaveGenerator waveGenerator;
		Map<WaveGeneratorType, WaveGenerator> waveGenerators;
		WaveGeneratorType wgType = WaveGeneratorType.Sine;
		int wgRemainSampleNum;
		SampleManager sampleManager;
		short waveAmplitude = 32767;
		boolean isTakeOverSamplePosition = false;
		
		public Score(ByteBuffer inBuffer){
			buffer = inBuffer;
			
			waveGenerators = new HashMap<WaveGeneratorType, WaveGenerator>();
			waveGenerators.put(WaveGeneratorType.Rest, new RestGenerator());
			waveGenerators.put(WaveGeneratorType.Sine, new SinGenerator());
			waveGenerators.put(WaveGeneratorType.Square, new SquareGenerator());
			waveGenerators.put(WaveGeneratorType.Triangle, new TriangleGenerator());
			waveGenerators.put(WaveGeneratorType.Sawtooth, new SawtoothGenerator());
		}
		
		/**
		 * Frequency 0 selects the Rest generator, and any other frequency the current waveform.
		 * After a Slur command the new SampleManager is built from the previous one, and the flag
		 * is then cleared so only the next tone or rest is affected.
		 */
		void setGenerator( float freq ){
			if(freq == 0){
				waveGenerator = waveGenerators.get(WaveGeneratorType.Rest);
			}else{
				waveGenerator = waveGenerators.get(wgType);
			}
			
			if(isTakeOverSamplePosition){
				sampleManager = new SampleManager( sampleManager, freq, SAMPLING_RATE);
				isTakeOverSamplePosition = false;
			}else{
				sampleManager = new SampleManager( freq, SAMPLING_RATE);
			}
		}
		
		void setWgType( WaveGeneratorType type ){
			wgType = type;
		}

		void setWaveAmplitude( short amp ){
			waveAmplitude = amp;
		}
		WaveGenerator getGenerator(){
			return waveGenerator;
		}
	}
	
	/**
	 * Ids match the type bytes MMLCompiler writes; fromByte returns null for an unknown byte.
	 */
	enum CommandType{
		Tone(1),
		Rest(2),
		Volume(3),
		ToneChange(4),
		Slur(5);
		

		private final int id;
		private CommandType(int val){ id = val;}
		
		public static CommandType fromByte( byte typeVal ){

			CommandType[] types = CommandType.values();
			for (int i = 0; i < types.length; i++) {
				if(types[i].id == new Byte(typeVal).intValue()){
					return types[i];
				}
			}
			return null;
		};

		public int getValue(){
			return id;
		}
	}
	
	/**
	 * Ids match the number after '@' in the score; fromShort returns null for an id with no type.
	 */
	enum WaveGeneratorType{
		Rest(0),
		Sine(1),
		Square(2),
		Triangle(3),
		Sawtooth(4);
		
		
		private final int id;
		
		private WaveGeneratorType(int val) {
			id = val;
		}
	
		public static WaveGeneratorType fromShort(short value){
			WaveGeneratorType[] types = WaveGeneratorType.values();
			for(WaveGeneratorType type : types){
				if(type.id == value)return type;
			}
			return null;
		}
		
	};
	
	public final static int SCORE_MAX_NUM = 3;
	
	/**
	 * Largest amplitude a Volume command may carry, equal to the maximum signed 16-bit sample.
	 */
	public final static int COMMAND_MAX_VOLUME = 32767;
	
	/**
	 * At 16000 Hz, one rendered block of GENARATE_WAVE_BUFFER_SIZE = 8000 samples lasts half a
	 * second; the 16000-byte minimum track buffer holds the same 8000 mono 16-bit samples.
	 */
	final static int SAMPLING_RATE = 16000;
	final static int AUDIO_TRACK_MIN_BUFFER_SIZE = SAMPLING_RATE;
	final static int AUDIO_DATA_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	final static int CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
	final static int GENARATE_WAVE_BUFFER_SIZE = SAMPLING_RATE / 2;
	
	private final String TAG = this.getClass().getSimpleName();
	AudioTrack audioTrack;
	int audioTrackBufferSize; 
	/**
	 * Applied only when play creates a new track, so setVolume does not change a track that is
	 * already playing.
	 */
	float	volume = 1.0f;
	Score[] scores;
	CompletableFuture<Boolean> future;
	/**
	 * Set when playback starts and read by onMarkerReached to log the total play time.
	 */
	long playStartNanoTime;
	
	public MMLPlayer(){
		// The platform minimum is raised to at least one block's worth of bytes.
		audioTrackBufferSize = AudioTrack.getMinBufferSize(SAMPLING_RATE, CHANNEL , AUDIO_DATA_FORMAT);
		if(audioTrackBufferSize < AUDIO_TRACK_MIN_BUFFER_SIZE) audioTrackBufferSize = AUDIO_TRACK_MIN_BUFFER_SIZE;
	}
	
	/**
	 * Unlike stop, this releases the track without completing the pending future.
	 */
	public void Release(){
		if(audioTrack != null){
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * Fills wave_buffer with up to 8000 mixed samples and returns how many it wrote; fewer means
	 * every score has run out of both commands and samples. A score with samples left counts as
	 * playing; otherwise its commands are read until a Tone or Rest sets a new sample count or the
	 * buffer is empty.
	 */
	int readScore( short[] wave_buffer ){
		
		int sampleCnt;
		for(sampleCnt = 0; sampleCnt < GENARATE_WAVE_BUFFER_SIZE; ++sampleCnt){
			int playingCnt = 0;

			// 各スコアのコマンドを読み進める。
			for(int s = 0; s < scores.length; ++s){
				
				Score sc = scores[s];
				if(sc.wgRemainSampleNum != 0){
					playingCnt++;
				}else{

					// トーンサンプル数が残っていないなら、次のコマンドを読み取り。
					while(sc.buffer.remaining() > 0 && sc.wgRemainSampleNum == 0)
					{
						CommandType commandType = CommandType.fromByte(sc.buffer.get());
						switch ( commandType ) {
						case Tone:
							// 音のコマンド処理。
							float frequency = sc.buffer.getFloat();
							short time = sc.buffer.getShort(); 
							// Milliseconds become samples at 16 per ms, so a 500 ms note lasts
							// 8000 samples, one whole block.
							sc.wgRemainSampleNum = time * SAMPLING_RATE / 1000;
							sc.setGenerator(frequency);
							Log.v(TAG, String.format("read command tone from score(%d) : freq = %f, msec = %d, sample len = %d tone = %s",
									s,
									sc.sampleManager.getFreq(),
									time,
									sc.wgRemainSampleNum,
									sc.getGenerator().getClass().getName())); 
							break;
						case Rest:
							// 休符のコマンド処理。
							short restTime = sc.buffer.getShort();
							sc.wgRemainSampleNum = restTime * SAMPLING_RATE / 1000;
							sc.setGenerator(0);
							Log.v(TAG, String.format("read command rest from score(%d) : freq = %f, msec = %d, sample len = %d tone = %s",
									s,
									sc.sampleManager.getFreq(),
									restTime,
									sc.wgRemainSampleNum,
									sc.getGenerator().getClass().getName()));
							break;
						case Volume:
							// 音量を設定するコマンド処理。
							short amp = sc.buffer.getShort();
							// Volume, ToneChange and Slur use continue to read the next command at
							// once without counting the score as playing; an out-of-range volume
							// is skipped.
							if(amp < 0 || amp > COMMAND_MAX_VOLUME)continue;
							sc.setWaveAmplitude( amp );
							Log.v(TAG, String.format("read command volume from score(%d) : command val = %d", s, amp));
							continue;
						case ToneChange:
							// 音色を変更するコマンド処理。
							short val = sc.buffer.getShort();
							WaveGeneratorType wgType = WaveGeneratorType.fromShort(val);
							if(null == wgType)continue;
							sc.setWgType( wgType );
							Log.v(TAG, String.format("read command tone change from score(%d) : tone number = %d", s, val));
							continue;
						case Slur:
							// スラーのコマンド処理。
							sc.isTakeOverSamplePosition = true;
							Log.v(TAG, String.format("read command slur from score(%d)", s));
							continue;
						
						default:
							continue;
						}

						// 音または休符を読み取ったスコアは再生中として数える。
						playingCnt++;
					}
				}

			}
			
			// 再生中のスコアが一つも無い場合、バッファの作成は終了。
			if(playingCnt == 0)
			{
				// 終了。
				return sampleCnt;
			}
			
			// スコアの再生が終わっていなければ、次のサンプルを合成する。
			int mixed = 0;
			// Only scores with samples left contribute, each using up one sample here. The sum is
			// then divided by the number of scores counted as playing, and a score on a rest still
			// adds to that divisor.
			for(Score sc : scores){
				if(sc.wgRemainSampleNum > 0){
					mixed += sc.getGenerator().generate( sc.sampleManager, sc.waveAmplitude );
					sc.wgRemainSampleNum--;
				}
			}
			
			// 合成した波の振幅を調整。
			wave_buffer[sampleCnt] = (short)( mixed / playingCnt );
			
		}
		// A full block means the scores have more to play or ended exactly at the block's end.
		return sampleCnt;
	}

	/**
	 * True only when no score has samples left or unread commands; it is checked after readScore
	 * has used up a block.
	 */
	private boolean isScoreEnd()
	{
		boolean running = false;
		for (Score score : scores) {
			if(score.wgRemainSampleNum > 0 || score.buffer.remaining() > 0){
				running = true;
				break;
			}
		}
		return !running;
	}
	
	/**
	 * 0..100 maps to a fraction of AudioTrack.getMaxVolume(); other values are ignored.
	 */
	public void setVolume(int percent) {
		if(percent >= 0 && percent <= 100){
			volume = AudioTrack.getMaxVolume() * percent / 100.0f;
		}
	}
	
	/**
	 * Completes the pending future with false, but only while a track exists; after natural
	 * completion or Release it does nothing.
	 */
	public void stop(){
		if(audioTrack != null){
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
			future.complete(false);
		}
	}
	
	/**
	 * The track is created once and reused across calls until stop, Release or the end of a score
	 * releases it.
	 */
	public CompletableFuture<Boolean> play(ByteBuffer[] scoreBuffers) {
		
		if(audioTrack == null){
			// オーディオトラックの準備
			audioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					SAMPLING_RATE,
					CHANNEL,
					AUDIO_DATA_FORMAT,
					audioTrackBufferSize,
					AudioTrack.MODE_STREAM);
			audioTrack.setPlaybackPositionUpdateListener(this);
			audioTrack.setVolume(volume);
		}
		
		// 処理結果Futureの生成
		CompletableFuture<Boolean> fut = new CompletableFuture<Boolean>();
		
		// More than three buffers are rejected before any current playback is touched.
		if(scoreBuffers.length > SCORE_MAX_NUM){ 
			fut.complete(false);
			return fut;
		}

		// 再生中なら一旦停止
		if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
			audioTrack.stop();
			if(future != null){
				future.complete(false);
			}
		}
		this.future = fut;
		
		// スコア生成
		scores = new Score[scoreBuffers.length];
		for(int i = 0; i < scoreBuffers.length; ++i )
		{
			scores[i] = new Score(scoreBuffers[i]);
		}
		
		// PCMバッファを作成
		short[] wave_buffer = new short[GENARATE_WAVE_BUFFER_SIZE];
		
		// バッファの半分まで再生したらSignal受信.
		readScore(wave_buffer);
		// The first marker sits halfway (4000 frames) through the first block, so the next block
		// is written while the rest of it plays. If the scores already ended within the first
		// block, the marker sits at the block's last frame instead.
		audioTrack.setNotificationMarkerPosition( isScoreEnd() ? GENARATE_WAVE_BUFFER_SIZE : GENARATE_WAVE_BUFFER_SIZE / 2 );
		Log.v(TAG, String.format("current position = %d, new marker position = %d",
				audioTrack.getPlaybackHeadPosition(),
				audioTrack.getNotificationMarkerPosition()));
		
		// 再生開始
		audioTrack.write(wave_buffer, 0, GENARATE_WAVE_BUFFER_SIZE);
		// Playback starts once the first block is queued; all 8000 samples were written even if
		// readScore filled fewer, and the rest are the new array's zeros.
		audioTrack.play();
		
		// 時間計測開始
		playStartNanoTime = System.nanoTime();
		
		// future now refers to fut, so this returns the same object.
		return future;
	}
	
	@Override
	public void onMarkerReached(AudioTrack track) {
		// When the scores have ended, this marker sits at the end of the written audio, so the
		// track is released and the future completes with true.
		if(isScoreEnd()){

			// 時間計測終了
			long playEndNanoTime = System.nanoTime();
			float playTimeMSec = (float)(playEndNanoTime - playStartNanoTime) / 1000000.0f;

			// Player解放
			Log.i(TAG, "audio track stop. play time :" + playTimeMSec + "ms");
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
			
			future.complete(true);
		}else{
			// PCMバッファを作成
			short[] wave_buffer = new short[GENARATE_WAVE_BUFFER_SIZE];

			// バッファ作成
			int sampleNum = readScore(wave_buffer);
			
			// 残っているサンプル量が多い場合は、まだ次のMarkerイベントを呼ぶべき。
			audioTrack.write(wave_buffer, 0, sampleNum);
			int markerPos = audioTrack.getNotificationMarkerPosition();
			// Keeps the marker half a block before the end of the written audio, leaving half a
			// second to render the next block; marker 4000 with a full second block (frames 8000
			// to 16000) moves to 12000. Once the scores end it moves to the end of the audio
			// instead, so a last block of 3000 samples gives 4000 + 3000 + 4000 = 11000.
			if(!isScoreEnd()) markerPos += GENARATE_WAVE_BUFFER_SIZE;
			else markerPos +=  ( sampleNum + GENARATE_WAVE_BUFFER_SIZE / 2 );
			
			audioTrack.setNotificationMarkerPosition(markerPos);
			Log.v(TAG, String.format("current position = %d, new marker position = %d",
					audioTrack.getPlaybackHeadPosition(),
					audioTrack.getNotificationMarkerPosition()));
		}
	}

	/**
	 * Required by the listener interface; does nothing.
	 */
	@Override
	public void onPeriodicNotification(AudioTrack track) {
	}

}
