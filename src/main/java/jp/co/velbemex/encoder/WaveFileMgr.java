/*
 * Builds 16-bit PCM RIFF/WAVE files and offers byte-level helpers for them. WAVEFILEFORMAT holds
 * and validates the fmt chunk fields and serializes them. WaveFile writes through a BinaryFileRW
 * handle, so calls must go in order. createFile writes the header with zero size fields and
 * records where those fields sit. writeData appends samples, and closeFile back-patches both sizes
 * from the final position. The static helpers convert little-endian integers, place samples in a
 * buffer and convert between milliseconds and sample counts.
 */
package jp.co.velbemex.encoder;

import android.util.Log;

public class WaveFileMgr
{
	static public final short WAVE_FORMAT_PCM = 1;

	/**
	 * The field initializers are replaced by setFormat in both constructors, so the no-argument
	 * form gives mono at 44100 Hz with nBlockAlign 2 and nAvgBytesPerSec 88200.
	 */
	static public class WAVEFILEFORMAT{
		public short wFormatTag = WAVE_FORMAT_PCM;          // フォーマットID
		public short nChannels = 2;                         // チャンネル数(2チャンネル=ステレオ)
		public int nSamplesPerSec = 44100;                  // サンプリング周波数
		public int nAvgBytesPerSec;                         // データ速度 = (nSamplesPerSec * nBlockAlign)
		public short nBlockAlign;                           // ブロックサイズ = (wBitsPerSample / 8 * nChannels)
		public short wBitsPerSample = 16;                   // サンプルあたりのビット数(WAVE_FORMAT_PCMのみ使用)

		public WAVEFILEFORMAT(){
			setFormat( 1, 44100 );
			mByteData = new byte[ getStructSize() ];
		}
		/**
		 * If setFormat rejects the arguments, the initializer values remain, and nAvgBytesPerSec
		 * and nBlockAlign stay 0.
		 */
		public WAVEFILEFORMAT( int channel, int samplingRate ){
			setFormat( channel, samplingRate );
			mByteData = new byte[ getStructSize() ];
		}
		/**
		 * Returns false and changes nothing unless channel is 1 or 2 and the rate is in
		 * mSamplingRateList. Bits are forced to 16, so stereo at 48000 gives nBlockAlign 4 and
		 * nAvgBytesPerSec 192000.
		 */
		public boolean setFormat( int channel, int samplingRate ){
			if( channel != 1 && channel != 2 ){
				return false;
			}
			boolean brate = false;
			for( int i = 0; i < mSamplingRateList.length; i ++ ){
				if( samplingRate == mSamplingRateList[ i ] ){
					brate = true;
					break;
				}
			}
			if( brate == false ){
				return false;
			}
			wFormatTag = WAVE_FORMAT_PCM;
			nChannels = (short)channel;
			nSamplesPerSec = samplingRate;
			wBitsPerSample = 16;
			nAvgBytesPerSec = nSamplesPerSec * nChannels * ( wBitsPerSample / 8 );
			nBlockAlign = (short)( nChannels * ( wBitsPerSample / 8 ) );
			return true;
		}

		/**
		 * 16 bytes, matching the layout getByte produces and the fmt chunk size that createFile
		 * writes.
		 */
		public static int getStructSize(){ return ( 2 + 2 + 4 + 4 + 2 + 2 ); }

		/**
		 * Allocated by each constructor and reused, so every getByte call overwrites and returns
		 * this same array.
		 */
		byte[] mByteData = null;
		public byte[] getByte(){
			//最下位が先頭にくる
			mByteData[ 0 ] = (byte) ( wFormatTag & 0xff);
			mByteData[ 1 ] = (byte) ( ( wFormatTag & 0xff00 ) >>> 8 );
			mByteData[ 2 ] = (byte) ( nChannels & 0xff );
			mByteData[ 3 ] = (byte) ( ( nChannels & 0xff00) >>> 8 );
			mByteData[ 4 ] = (byte) ( nSamplesPerSec & 0xff );
			mByteData[ 5 ] = (byte) ( ( nSamplesPerSec & 0xff00) >>> 8 );
			mByteData[ 6 ] = (byte) ( ( nSamplesPerSec & 0xff0000) >>> 16 );
			mByteData[ 7 ] = (byte) ( ( nSamplesPerSec & 0xff000000) >>> 24 );
			mByteData[ 8 ] = (byte) ( nAvgBytesPerSec & 0xff );
			mByteData[ 9 ] = (byte) ( ( nAvgBytesPerSec & 0xff00 ) >>> 8 );
			mByteData[ 10 ] = (byte) ( ( nAvgBytesPerSec & 0xff0000 ) >>> 16 );
			mByteData[ 11 ] = (byte) ( ( nAvgBytesPerSec & 0xff000000 ) >>> 24 );
			mByteData[ 12 ] = (byte) ( nBlockAlign & 0xff );
			mByteData[ 13 ] = (byte) ( ( nBlockAlign & 0xff00 ) >>> 8 );
			mByteData[ 14 ] = (byte) ( wBitsPerSample & 0xff );
			mByteData[ 15 ] = (byte) ( ( wBitsPerSample & 0xff00 ) >>> 8 );
			return mByteData;
		}
	}
	/**
	 * The only rates setFormat accepts.
	 */
	static public int mSamplingRateList[] = {
			11025,
			22050,
			44100,
			48000
	};

	public static class WaveFile
	{
		/**
		 * Holds the offsets that closeFile needs to go back and fill in the two size fields.
		 */
		public class HandleFile{
			public BinaryFileRW.HFileRW mHandle = null;
			public long mRIFFSizePos = 0;
			public long mDataTopPos = 0;
			public long mDataSizePos = 0;
		}
		/**
		 * Null whenever no file is open, which is what isOpen tests.
		 */
		private HandleFile mHandleFile = null;
		public WAVEFILEFORMAT mWf = new WAVEFILEFORMAT();

		public boolean isOpen(){ return( mHandleFile != null ); }
		/**
		 * Returns false for a null argument or a failed open. The given wf is only serialized and
		 * is not stored in mWf.
		 */
		public boolean createFile( String fileName, WaveFileMgr.WAVEFILEFORMAT wf )
		{
			log( "createFile( " + fileName + " , wf )" );
			boolean flag = false;
			BinaryFileRW.HFileRW	hFileRW = null;
			do{
				if( fileName == null ){ break; }
				if( wf == null ){ break; }

				hFileRW = BinaryFileRW.open( fileName, false );
				if( hFileRW == null ){ break; }

				//RIFF+ファイルサイズ
				//0x52 0x49 0x46 0x46
				byte[] rifsSize = new byte[ 4 ];
				rifsSize[ 0 ] = (byte)'R';
				rifsSize[ 1 ] = (byte)'I';
				rifsSize[ 2 ] = (byte)'F';
				rifsSize[ 3 ] = (byte)'F';
				log( "RIFF " + BinaryFileRW.write( hFileRW, rifsSize ) );
				// Offset of the 4-byte RIFF size field, just after the "RIFF" ID.
				long riffSize_p = BinaryFileRW.getPos( hFileRW );
				// Placeholder value getRiffSize(0) = 36, corrected in closeFile.
				setIntoByte( rifsSize, getRiffSize( 0 ) );
				log( "RIFFChankSize " + BinaryFileRW.write( hFileRW, rifsSize ) );
				//WAVE
				//0x57 0x41 0x56 0x45
				rifsSize[ 0 ] = (byte)'W';
				rifsSize[ 1 ] = (byte)'A';
				rifsSize[ 2 ] = (byte)'V';
				rifsSize[ 3 ] = (byte)'E';
				log( "WAVE " + BinaryFileRW.write( hFileRW, rifsSize ) );
				//fmt
				//0x66 0x6d 0x74 0x20
				rifsSize[ 0 ] = (byte)'f';
				rifsSize[ 1 ] = (byte)'m';
				rifsSize[ 2 ] = (byte)'t';
				rifsSize[ 3 ] = (byte)' ';
				log( "fmt  " + BinaryFileRW.write( hFileRW, rifsSize ) );
				
				setIntoByte( rifsSize, WaveFileMgr.WAVEFILEFORMAT.getStructSize() );
				log( "fmt ChankSize " + BinaryFileRW.write( hFileRW, rifsSize ) );

				log( "wf " + BinaryFileRW.write( hFileRW, wf.getByte() ) );

				//data
				//0x64 0x61 0x74 0x61
				rifsSize[ 0 ] = (byte)'d';
				rifsSize[ 1 ] = (byte)'a';
				rifsSize[ 2 ] = (byte)'t';
				rifsSize[ 3 ] = (byte)'a';
				log( "data " + BinaryFileRW.write( hFileRW, rifsSize ) );
				setIntoByte( rifsSize, 0 );
				// Data size stays 0 until closeFile patches it.
				log( "dataChankSize " + BinaryFileRW.write( hFileRW, rifsSize ) );

				mHandleFile = new HandleFile();
				mHandleFile.mHandle = hFileRW;
				mHandleFile.mRIFFSizePos = riffSize_p;
				mHandleFile.mDataTopPos = BinaryFileRW.getPos( hFileRW );
				// The data size field sits 4 bytes before the data, so for a header written from
				// offset 0 the values are 44 and 40.
				mHandleFile.mDataSizePos = mHandleFile.mDataTopPos - 4;
				log( "mDataTopPos=" + mHandleFile.mDataTopPos );
				log( "mDataSizePos=" + mHandleFile.mDataSizePos );
				
				flag = true;
			}while( false );

			// mHandleFile is set only on success, so a failed attempt must close its own handle.
			if( flag == false && hFileRW != null ){ BinaryFileRW.close( hFileRW ); }
			log( "createFile( " + fileName + " , wf ) - end -> " + flag );
			return flag;
		}

		/**
		 * The data size is taken as the current position minus the data start, so the handle must
		 * be at the end of the appended samples. Returns false if nothing is open.
		 */
		public boolean closeFile()
		{
			log( "closeFile" );
			boolean bRet = false;

			do{
				if( isOpen() == false ){ break; }
				//data size
				int nDataSize = (int)( BinaryFileRW.getPos( mHandleFile.mHandle ) - mHandleFile.mDataTopPos );
				log( "data size=" + nDataSize );
				byte[] bd = new byte[ 4 ];
				setIntoByte( bd, nDataSize );
				BinaryFileRW.seek( mHandleFile.mHandle, mHandleFile.mDataSizePos );
				writeData( bd );

				//RIFF size
				setIntoByte( bd, getRiffSize( nDataSize ) );
				BinaryFileRW.seek( mHandleFile.mHandle, mHandleFile.mRIFFSizePos );
				writeData( bd );

				bRet = BinaryFileRW.close( mHandleFile.mHandle );
				// Cleared even if close fails, so isOpen reports false afterwards.
				mHandleFile = null;
			}while( false );
			
			return bRet;
		}
		
		public int getRiffSize( int dataSize )
		{
			// Covers "WAVE" (4), the fmt header (8), the fmt body (16) and the data header (8),
			// plus dataSize. The whole file is 8 bytes larger.
			return 4 + 4 + 4 + WAVEFILEFORMAT.getStructSize() + 4 + 4 + dataSize;
		}

		public long writeData( byte[] data ){ return writeData( data, 0 ); }
		/**
		 * Writes nothing when no file is open and returns 0 in every case. size is passed through
		 * to BinaryFileRW.write unchanged.
		 */
		public long writeData( byte[] data, int size )
		{
			if( isOpen() ){
				BinaryFileRW.write( mHandleFile.mHandle, data, size );
			}
			return 0;
		}
		
		// チャンクヘッダを先頭から辿り、名前が一致したチャンクのサイズを返す
		public long seekChunk( String chunkName )
		{
			long nRet = 0;
			do{
				if( isOpen() == false ){ break; }
				if( chunkName == null ){ break; }
				BinaryFileRW.seek( mHandleFile.mHandle, 0 );
				byte[] name = new byte[ 4 ];
				byte[] size = new byte[ 4 ];
				// -1 until the RIFF header is read, then the offset where the RIFF body ends.
				long nEnd = -1;
				while( true ){
					// Stops once fewer than 8 bytes remain for another chunk header.
					if( nEnd >= 0 && BinaryFileRW.getPos( mHandleFile.mHandle ) + 8 > nEnd ){ break; }
					BinaryFileRW.read( mHandleFile.mHandle, name );
					BinaryFileRW.read( mHandleFile.mHandle, size );
					String strName = data2string( name );
					int nSize = byte2int( size );
					if( strName == null ){ break; }
					if( strName.equals( chunkName ) ){
						nRet = nSize;
						break;
					}
					if( nEnd < 0 ){
						// RIFF header: skip the form type and walk the sub-chunks inside it
						nEnd = BinaryFileRW.getPos( mHandleFile.mHandle ) + ( nSize & 0xffffffffL );
						// Reads past the 4-byte form type, so the next pass reads the first
						// sub-chunk header.
						BinaryFileRW.read( mHandleFile.mHandle, name );
						continue;
					}
					// Skips the body of a non-matching chunk and moves on to the next header.
					if( nSize > 0 ){
						long pos = BinaryFileRW.getPos( mHandleFile.mHandle );
						BinaryFileRW.seek( mHandleFile.mHandle, pos + nSize );
					}
				}
			}while( false );
			return nRet;
		}
	}

	/**
	 * Writes value little-endian into the first 4 bytes and leaves any further bytes untouched.
	 * Returns false if dist is null or shorter than 4.
	 */
	static public boolean setIntoByte( byte[] dist, int value )
	{
		boolean bSuccess = false;
		do{
			if( dist == null ){ break; }
			if( dist.length < 4 ){ break; }

			dist[ 0 ] = (byte)( value & 0xff );
			dist[ 1 ] = (byte)( (value & 0xff00) >>> 8 );
			dist[ 2 ] = (byte)( (value & 0xff0000) >>> 16 );
			dist[ 3 ] = (byte)( (value & 0xff000000) >>> 24 );
			bSuccess = true;
		}while( false );
		return bSuccess;
	}
	/**
	 * Inverse of setIntoByte, reading the first 4 bytes. Values of 2^31 or more come back
	 * negative.
	 */
	static public int byte2int( byte[] byArr )
	{
		int nRet = 0;
		do{
			if( byArr == null ){ break; }
			nRet = ( byArr[ 0 ] & 0xff ) | ( byArr[ 1 ] & 0xff ) << 8 | ( byArr[ 2 ] & 0xff ) << 16 | ( byArr[ 3 ] & 0xff ) << 24;
		}while( false );
		return nRet;
	}

	/**
	 * Decodes with the platform default charset. Returns null for null input or if decoding
	 * throws.
	 */
	static public String data2string( byte[] byArr )
	{
		String strRet = null;
		do{
			if( byArr != null ){
				try{
					strRet = new String( byArr );
				}catch( Exception e ){
					log( "Exception! String.valueOf : " + e );
				}
			}
		}while( false );
		return strRet;
	}
	
	/**
	 * channel is zero-based. For 16-bit stereo, samplePos 10 and channel 1 give index 10 × 4 + 1 ×
	 * 2 = 42. An index outside wavedata throws ArrayIndexOutOfBoundsException.
	 */
	static public boolean writeWaveDataSample( byte[] wavedata, short sampleValue, int samplePos, int channel, WAVEFILEFORMAT wf )
	{
		boolean bRet = false;

		do{
			if( wavedata == null ){ break; }
			if( wf == null ){ break; }

			int index = samplePos * ( wf.nChannels * ( wf.wBitsPerSample / 8 ) ) + channel * ( wf.wBitsPerSample / 8 );
			wavedata[ index ] = (byte)( sampleValue & 0xff );
			wavedata[ index + 1 ] = (byte)( ( sampleValue & 0xff00 ) >>> 8 );
			bRet = true;
		}while( false );
		
		return bRet;
	}
	
	/**
	 * Rounds up. 10 ms at 44100 Hz gives exactly 441, while 1 ms at 22050 Hz gives 22.05, which
	 * becomes 23.
	 */
	static public long timeToSample( double msTime, WAVEFILEFORMAT wf )
	{
		long nRet = 0;
		do{
			if( wf == null ){ break; }
			nRet = (long)Math.ceil( msTime * wf.nSamplesPerSec / 1000.0 );
		}while( false );
		return nRet;
	}
	
	/**
	 * No rounding is applied, so 441 samples at 44100 Hz gives 10.0 ms. A null wf or a
	 * non-positive rate gives 0.
	 */
	static public double sampleToTime( long samplePos, WAVEFILEFORMAT wf )
	{
		double dRet = 0;
		do{
			if( wf == null ){ break; }
			if( wf.nSamplesPerSec <= 0 ){ break; }
			dRet = samplePos * 1000.0 / wf.nSamplesPerSec;
		}while( false );
		return dRet;
	}

	/**
	 * Verbose Android log under the tag "WaveFileMgr".
	 */
	static public void	log( String message ){
		Log.v( "WaveFileMgr", message );
	}
}
