/*
 * Walks a list of ColumnDef jobs and, when SMS is enabled, passes each job's name and value, with
 * the SMSSender setting between them, to the servlet's sendSms.
 */
package unnamed;

import java.util.ArrayList;

/* Sends the queued SMS messages in the background */
class MergeTask implements Runnable {

	final UserSession settings;
	final ArrayList jobs;
	final SmsMergedServlet smsServlet;

	MergeTask(SmsMergedServlet sms,UserSession settings, ArrayList jobs) {
		this.smsServlet=sms;
		this.settings = settings;
		this.jobs = jobs;
	}

	@Override
	public void run() {
		// The enabled flag is read once per run. Jobs with a null name or value are logged but
		// skipped, and each job's exception is printed without stopping the rest.
		boolean sendSMS=settings.getSmsEnabled()==1?true:false;
		int totalJobs =jobs.size();
		for (int j = 0; j < totalJobs; ++j) {
			try {
			ColumnDef jobToRun =(ColumnDef) jobs.get(j);
			System.out.println("background job:" + jobToRun.name+" \n"+jobToRun.value);
			if (sendSMS && jobToRun.name != null && jobToRun.value != null) {
				smsServlet.sendSms(settings,jobToRun.name, settings.getSetting("SMSSender"), jobToRun.value);
			}
			}catch(Exception ee){
				ee.printStackTrace(System.out);
			}
		}
	}
}
