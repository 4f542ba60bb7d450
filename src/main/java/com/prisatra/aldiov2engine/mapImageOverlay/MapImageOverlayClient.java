/*
 * Requests a map image overlay URL over a server channel and returns a future for the reply. Each
 * call takes the next packet id from the channel, registers the future under that id and then
 * writes the request, so the id is already mapped when the request leaves. Only a failed write
 * completes the future here.
 */
package com.prisatra.aldiov2engine.mapImageOverlay;

import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.outbound.GetMapImageOverlayUrlReq;
import com.prisatra.aldiov2engine.outbound.GetMapImageOverlayUrlRes;

import java8.util.concurrent.CompletableFuture;

public class MapImageOverlayClient {
	
	Engine engine;
	
	public MapImageOverlayClient(Engine engine) {
		this.engine = engine;
	}
	
	/**
	 * Same as the three-argument overload, with a reduction ratio power of 0.
	 */
	public CompletableFuture<GetMapImageOverlayUrlRes> getUrl(
			CommServerChannel channel, long mapImageOverlayId) {
		
		CompletableFuture<GetMapImageOverlayUrlRes> future = 
				new CompletableFuture<GetMapImageOverlayUrlRes>();
		// With no channel nothing is sent, and the future is returned without being completed.
		if(channel == null) return future; 

		// サーバへリクエスト送信
		int packetId = channel.getPacketIdAndIncrement();
		GetMapImageOverlayUrlReq pack = new GetMapImageOverlayUrlReq(packetId, mapImageOverlayId, 0);

		channel.addFutureToMap(packetId, future);
		short res = channel.write(pack);
		// A nonzero write status counts as failure: the id is unmapped and the future completes at
		// once with a response carrying that status code.
		if(res != 0){
			// 送信失敗！処理中のリクエストを終了～
			channel.removeFutureFromMap(packetId);
			future.complete(new GetMapImageOverlayUrlRes(res));
		}
		return future;
	}
	
	public CompletableFuture<GetMapImageOverlayUrlRes> getUrl(
			CommServerChannel channel, long mapImageOverlayId, int reductionRatioPower) {
		
		CompletableFuture<GetMapImageOverlayUrlRes> future = 
				new CompletableFuture<GetMapImageOverlayUrlRes>();
		if(channel == null) return future; 

		// サーバへリクエスト送信
		int packetId = channel.getPacketIdAndIncrement();
		GetMapImageOverlayUrlReq pack = new GetMapImageOverlayUrlReq(
				packetId, mapImageOverlayId, reductionRatioPower);

		channel.addFutureToMap(packetId, future);
		short res = channel.write(pack);
		if(res != 0){
			// 送信失敗！処理中のリクエストを終了～
			channel.removeFutureFromMap(packetId);
			future.complete(new GetMapImageOverlayUrlRes(res));
		}
		return future;
	}

}
