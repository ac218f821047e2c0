/*
 * Binds a JSON array of servers to list rows, filling name, protocol and flag, and measures each
 * server's ip with a reachability check on one background thread. Binding a row whose ip is not
 * cached shows a placeholder and queues a check. The result is stored per ip on the main thread
 * and pushed into every created holder that still shows that ip. The ping cache, the pending set
 * and the holder list are only read and written on the main thread. stopPinging ends the checks
 * for good.
 */
package com.soldadex.dvpn.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldadex.dvpn.R;
import com.soldadex.dvpn.network.HttpRequestWrapper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server list rows. Each server ip is pinged once on a background thread; the result is cached
 * per ip and drawn on the main thread.
 */
public class ServersRvAdapter extends RecyclerView.Adapter<ServersRvAdapter.ServerViewHolder> {
    public interface OnServerClickListener {
        void onServerClick(int position, JSONObject server);
    }

    private final Context context;
    private final Activity activity;
    private JSONArray servers;
    private final OnServerClickListener listener;
    /**
     * One worker, so checks run one after another; with a 1000 ms timeout each, ten unreachable
     * servers take about ten seconds to report.
     */
    private final ExecutorService pingExecutor = Executors.newSingleThreadExecutor();
    // ip -> ping in ms, -1 when unreachable; pending holds ips already queued
    private final Map<String, Long> pings = new HashMap<>();
    /**
     * An ip stays here after its check ends, so each ip is checked at most once per adapter, even
     * after changeDataSet.
     */
    private final Set<String> pending = new HashSet<>();
    /**
     * Every holder ever created, searched when a result arrives to find the rows that show its ip.
     */
    private final List<ServerViewHolder> holders = new ArrayList<>();
    /**
     * Once true, no new check is queued and results that arrive later are dropped.
     */
    private volatile boolean stopped = false;

    public ServersRvAdapter(Context context, Activity activity, JSONArray servers, OnServerClickListener listener) {
        this.context = context;
        this.activity = activity;
        this.servers = servers;
        this.listener = listener;
    }

    /**
     * The ping cache is kept, so servers already checked show their stored value at once instead
     * of being checked again.
     */
    public void changeDataSet(JSONArray servers) {
        this.servers = servers;
        notifyDataSetChanged();
    }

    /**
     * shutdownNow drops queued checks and interrupts the running one; the flag also stops a result
     * that was already posted to the main thread.
     */
    public void stopPinging() {
        stopped = true;
        pingExecutor.shutdownNow();
    }

    @NonNull
    @Override
    public ServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ServerViewHolder holder = new ServerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_server, parent, false));
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ServerViewHolder holder, int position) {
        JSONObject server = servers.optJSONObject(position);
        String ip = server.optString("vpn_server_ip");
        // The ip is stored on the holder so a later result can tell whether this recycled row
        // still shows that server.
        holder.ip = ip;
        holder.name.setText(server.optString("vpn_server_en_title"));
        holder.desc.setText(server.optString("vpn_server_protocol"));
        holder.image.setImageResource(R.drawable.ic_logo_effected);
        // The logo is set first, so a row shows it until the flag download finishes, or keeps it
        // when the download fails.
        HttpRequestWrapper.LoadImageFromURL(activity, server.optString("vpn_server_flag"), holder.image);
        holder.row.setOnClickListener(v -> listener.onServerClick(position, server));
        if (pings.containsKey(ip))
            showPing(holder, pings.get(ip));
        else {
            holder.ping.setText("...");
            holder.signal.setImageResource(R.drawable.ic_signal_low);
            ping(ip);
        }
    }

    @Override
    public int getItemCount() {
        return servers.length();
    }

    private void ping(String ip) {
        // Set.add returns false for an ip already queued or done, which makes this call do nothing
        // for it.
        if (stopped || !pending.add(ip))
            return;
        try {
            pingExecutor.execute(() -> {
                long ms = -1;
                try {
                    // The clock starts before the name lookup, so the time includes resolving the
                    // ip as well as the reachability check.
                    long start = System.currentTimeMillis();
                    // Not reachable within 1000 ms, or any exception, leaves ms at -1.
                    if (InetAddress.getByName(ip).isReachable(1000))
                        ms = System.currentTimeMillis() - start;
                } catch (Exception ignored) {
                }
                final long result = ms;
                activity.runOnUiThread(() -> {
                    if (stopped)
                        return;
                    pings.put(ip, result);
                    // Rows are recycled, so only rows still showing this ip are updated.
                    for (ServerViewHolder holder : holders)
                        if (ip.equals(holder.ip))
                            showPing(holder, result);
                });
            });
        } catch (Exception ignored) {
            // executor already shut down
        }
    }

    private void showPing(ServerViewHolder holder, long ms) {
        // -1 marks an unreachable server.
        if (ms < 0) {
            holder.ping.setText("unreachable");
            holder.signal.setImageResource(R.drawable.ic_signal_low);
        } else {
            holder.ping.setText(ms + " ms");
            // Bands: under 150 ms is full, 150 to 399 is normal, 400 and above is low; 200 ms
            // shows normal.
            holder.signal.setImageResource(ms < 150 ? R.drawable.ic_signal_full : ms < 400 ? R.drawable.ic_signal_normal : R.drawable.ic_signal_low);
        }
    }

    static class ServerViewHolder extends RecyclerView.ViewHolder {
        final ImageView image, signal;
        final TextView name, desc, ping;
        final View row;
        String ip;

        ServerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.is_server_image);
            signal = itemView.findViewById(R.id.is_server_signal);
            name = itemView.findViewById(R.id.is_server_name);
            desc = itemView.findViewById(R.id.is_server_desc);
            ping = itemView.findViewById(R.id.is_server_ping);
            row = itemView.findViewById(R.id.is_server_holder);
        }
    }
}
