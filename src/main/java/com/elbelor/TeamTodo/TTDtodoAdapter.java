package com.elbelor.TeamTodo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队待办列表适配器
 */
public class TTDtodoAdapter extends RecyclerView.Adapter<TTDtodoViewHolder> {
    
    public interface CallBack {
        void moreClick(int pos, View view);
        void onItemClick(int position,TTDTodo ttdTodoItem);
    }
    
    private Context context;
    private CallBack callback;
    private List<TTDTodo> todoList;
    private boolean showCB;
    
    public TTDtodoAdapter(Context context,CallBack callback) {
        this.context = context;
        this.callback = callback;
        // Starts empty, so getItemCount is 0 until setData or addAll.
        todoList = new ArrayList<>();
    }

    @NonNull
    @Override
    public TTDtodoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ttd_row_todo, parent, false);
        return new TTDtodoViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull TTDtodoViewHolder holder, int position) {
        TTDTodo ttdTodoItem = todoList.get(position);
        holder.bind(ttdTodoItem, showCB);
    }

    @Override
    public int getItemCount() {
        return todoList.size();
    }

    public void setShowCB(boolean flag){
        this.showCB = flag;
        notifyDataSetChanged();
    }
    
    /**
     * Replaces the contents by clearing and copying; a null list leaves the adapter empty.
     */
    public void setData(List<TTDTodo> list){
        todoList.clear();
        
        if(list != null){
            todoList.addAll(list);
        }

        notifyDataSetChanged();
    }
    
    public void addAll(List<TTDTodo> todoList) {
        // The insertion starts at the old size, e.g. 5 rows plus 3 notifies positions 5 to 7.
        int startPos = this.todoList.size();
        this.todoList.addAll(todoList);
        notifyItemRangeInserted(startPos, todoList.size());
    }
    
    public void clear(){
        // The size is read before clearing so the removal notice covers the old rows.
        int size = todoList.size();
        todoList.clear();
        notifyItemRangeRemoved(0, size);
    }
    
    public TTDTodo getItem(int pos){
        // Positions outside 0 to size-1, such as the -1 from a stale position, give null.
        if(pos >= 0 && pos < todoList.size()){
            return todoList.get(pos);
        }else{
            return null;
        }
    }
    
    public void notifyDataSet(){
        notifyDataSetChanged();
    }

}
