/*
 * Collects pending events into one SafeJsonArray: first the saved events from PostponedEvents,
 * then the event objects of each batch polled from its postponed queue, each kept in order.
 */
package com.igaworks.dfinery.internal.property2;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.json.SafeJsonArray;
import com.igaworks.dfinery.internal.postponed.PostponedEvents;
import com.igaworks.dfinery.internal.support.logger.Logger;

import org.json.JSONArray;

public final class EventsBuilder {

    public final PostponedEvents postponedEvents;
    public final Logger logger;

    public EventsBuilder(PostponedEvents postponedEvents) {
        this.postponedEvents = postponedEvents;
        this.logger = Dfinery.getInstance().getLogger();
    }

    public SafeJsonArray build() {
        SafeJsonArray eventArray = new SafeJsonArray();

        JSONArray events = postponedEvents.getSavedEvents();
        // The queue is drained only when saved events are non-empty; with no saved events nothing
        // is polled and an empty array is returned.
        if (!ObjectUtils.isJsonArrayEmpty(events)) {
            for (int i = 0; i < events.length(); i++) {
                eventArray.put(events.optJSONObject(i));
            }
            while(true) {
                // Polling repeats until poll returns null, appending each batch's objects after
                // the saved events in queue order.
                JSONArray eventsInArray = (JSONArray) postponedEvents.getPostponedEvents().poll();
                if (eventsInArray == null) {
                    break;
                } else {
                    for (int j = 0; j < eventsInArray.length(); j++) {
                        eventArray.put(eventsInArray.optJSONObject(j));
                    }
                }
            }
        }
        return eventArray;
    }
}
