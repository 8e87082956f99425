/*
 * Runs a batch of email sends off the request thread: each list entry is read as a ColumnDef whose
 * name and value go to the owning servlet's sendEmailFull, with the same subject and name-value
 * set for all.
 */
package unnamed;

import java.util.ArrayList;

class BackgroundJobRunner implements Runnable {
    final ArrayList jobs;
    final UserSession  settings;
    final int moduleid;
    final String subject;
    final String[] namevalueset;
    final MailMergeServlet owner;
    BackgroundJobRunner(MailMergeServlet owner,ArrayList jobs,UserSession  settings,int moduleid,String subject, String[] namevalueset){

    this.owner=owner;
    this.jobs=jobs;
    this.settings=settings;
    this.moduleid=moduleid;
    this.subject=subject;
    this.namevalueset=namevalueset;
    
}
@Override
public void run() {
    int i,len=this.jobs.size();

    
  for(i=0;i<len;++i){
    // A failing send is caught and printed per job, so the remaining jobs still run.
    try {
        ColumnDef def= (ColumnDef) this.jobs.get(i);
        System.out.println("background job:"+def.name+" \n"+def.value);
        this.owner.sendEmailFull(this.settings,moduleid, def.name, subject, def.value, namevalueset,true, false, null);
    } catch (Exception ex) {
        ex.printStackTrace(System.out);
    }

}
}
}
