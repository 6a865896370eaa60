package com.synetec.plugindji.events

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject

/**
 * Provides two Flowables - one for the event type and one for specific events.
 * The event bus behind them is shared by all instances.
 */
class PluginEventManager {

  /**
   * Adds the given event to the event bus, so it can be read by any observer that is
   * interested in an update.
   *
   * @param pluginEvent the event to add
   */
  fun emit(pluginEvent: PluginEvent) = eventBus.onNext(pluginEvent)

  /**
   * Flowable to provide the general event type, without any content information. All observers
   * monitoring this will get the notification that a new event has been emitted. To obtain the
   * actual event, use [getEventFlowable] with a class as parameter.
   *
   * @return the flowable for the event type
   */
  fun getEventTypeFlowable(): Flowable<PluginEventType> =
    eventBus.toFlowable(BackpressureStrategy.LATEST).map(EventTypeMapper)


  /**
   * Flowable to provide the actual events, with all their content information. To specify which
   * kind of event you are interested in, provide the appropriate `Class<T>` object as parameter.
   *
   * @param eventClass class of the event you are interested in
   * @param T type of the class
   * @return the type specific flowable
   */
  fun <T : PluginEvent> getEventFlowable(eventClass: Class<T>): Flowable<T> {
    // ofType filters by runtime class, so subscribers to a base class also receive its subclasses;
    // with LATEST a slow consumer keeps only the newest unread event.
    return eventBus.ofType(eventClass).toFlowable(BackpressureStrategy.LATEST)
  }

  /**
   * Simple function to get the event type from an event
   */
  private object EventTypeMapper : Function<PluginEvent, PluginEventType> {
    /**
     * Used by getEventTypeFlowable, so every emitted event yields exactly one type notification.
     */
    override fun apply(it: PluginEvent): PluginEventType = it.getEventType()
  }

  /**
   * Held in the companion, so every PluginEventManager instance emits into and reads from the same
   * bus. A PublishSubject replays nothing: subscribers only see events emitted after they
   * subscribe.
   */
  companion object {
    /**
     * The central event bus.
     */
    private val eventBus = PublishSubject.create<PluginEvent>()
  }
}
