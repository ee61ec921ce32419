/*
 * Builds an EIB project with one INT variable, a load on it and a daily schedule of value 3, and
 * hands it to an anonymous SchedulePanelHelper whose two selection callbacks do nothing. The test
 * edits a clone of the stored schedule to 7 through updateSchedule, then calls cancelData and
 * expects the trigger row to show 3 again. Editing a clone leaves the stored schedule at 3, which
 * is the value cancel returns to.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import static org.junit.Assert.assertEquals;

import com.welrator.eib.LoadDef;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.Namespace;
import com.welrator.eib.Project;
import com.welrator.eib.Schedule;
import com.welrator.eib.VarDef;
import com.welrator.eib.Variable;

import org.junit.Test;

/** Cancel takes back an edit of a stored schedule, in the trigger table too. */
public class SchedulePanelHelperTest {

    @Test
    public void cancelShowsTheStoredValueAgain() throws Exception {
        Project p = new Project("p");
        Namespace ns = new Namespace("ns", "");
        Variable v = new Variable("v", "");
        v.setType(VarDef.INT);
        ns.addVariable(v);
        p.addNamespace(ns);
        LoadDef ld = new LoadDef(v, 100);
        p.addLoadDef(ld);
        Schedule s = new Schedule(ld.getId(), Schedule.TYPE_DAILY, 0);
        s.setValue(3);
        p.setSchedule(s);
        SchedulePanelHelper helper = new SchedulePanelHelper() {
            public void onLoadDefSelected(LoadDefIface selectedLoadDef) { }
            public void onTriggerSelected(ScheduleData sd) { }
        };
        helper.setSchedulerIface(p);

        // Looked up with the same load id, type and index the schedule was stored under.
        SchedulePanelHelper.ScheduleData sd = helper.getSchedule(ld.getId(), Schedule.TYPE_DAILY, 0);
        Schedule edited = (Schedule) sd.getSchedule().clone(); // as the panel's value dialog edits it
        edited.setValue(7);
        sd.setSchedule(edited);
        helper.updateSchedule(sd);
        // updateSchedule shows the edited value in the trigger row at once.
        assertEquals("7", sd.triggerRow.getStrings()[1]);

        helper.cancelData();
        assertEquals("3", sd.triggerRow.getStrings()[1]); // the value column
    }
}
