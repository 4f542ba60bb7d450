package com.prisatra.aldiov2engine.events;

/**
 * GroupDispatch開始・終了が成功したときに発行されるイベント
 */
public class OnGroupDispatchSuccess {
}
